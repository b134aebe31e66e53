/*
 * Holds a rectangle read from bytes 12 to 19 of a received packet and paints it into an int pixel
 * buffer that stores rows of areaWidth pixels one after another.
 */
import java.util.Arrays;

/**
 * Privacy/Motion Zone
 */
public class PrivacyZone {
	public int channel,mode,maxWidth, maxHeight;
	public int startX,startY,endX,endY;
	
	public PrivacyZone(byte[] data){
		// Each byte is sign-extended, so values 128 to 255 become negative, and a negative start
		// then makes maskZone draw nothing.
		this.channel = data[12];
		this.mode = data[13];
		this.maxWidth = data[14];
		this.maxHeight = data[15];
		this.startX = data[16];
		this.startY = data[17];
		this.endX = data[18];
		this.endY = data[19];
	}
	
	/** Fills the zone, scaled to the area, with dark grey **/
	public void maskZone(int[] buffer, int areaWidth, int areaHeight, int shade) {
		if(maxWidth > 0 && maxHeight > 0 && (startX != endX || startY != endY)){
			// Scales zone units to pixels: areaWidth 640, startX 10, maxWidth 40 gives x1 = 160.
			int x1 = (int)((float)areaWidth * startX / maxWidth);
			int y1 = (int)((float)areaHeight * startY / maxHeight);
			int x2 = (int)((float)areaWidth * endX / maxWidth);
			int y2 = (int)((float)areaHeight * endY / maxHeight);
			
			// Get rectangle coordinates
			if(x1 >= 0 && y1 >= 0 && x2 >= x1 && y2 >= y1){
				if(x2 > areaWidth)
					x2 = areaWidth;
				if(y2 > areaHeight)
					y2 = areaHeight;
				// Filter rectangle
				for(int y = y1;y<y2 && y < areaHeight;y++){
					// Fills pixels x1 to x2-1 of row y with fixed grey 0x303030.
					Arrays.fill(buffer, (y * areaWidth) + x1, (y * areaWidth) + x2, 0x303030);
				}
			}
		}
	}
	
	@Override
	public String toString(){
		return "PZONE:CH="+this.channel+",mode="+this.mode+",max("+this.maxWidth+","+this.maxHeight+"),start=("+this.startX+","+this.startY+"),end=("+this.endX+","+this.endY+")";
	}
}
