/*
 * Decodes H.264 pictures per channel into packed RGB ints. decode optionally restores word byte
 * order, creates the channel's jcodec decoder and plane buffers on first use or on a size change,
 * decodes, and then toRgb converts the 4:2:0 planes with that channel's brightness, contrast and
 * saturation. The three setters store those adjustments in static arrays that are read at
 * conversion time. clean discards decoders and buffers but keeps the adjustments.
 */
import java.nio.ByteBuffer;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.Picture;

/**
 * H.264 picture decoder: one jcodec decoder per channel, RGB output with the channel's
 * brightness, contrast and saturation applied (each -45 to 44, 0 neutral).
 */
final class XDecoder {
	static H264Decoder [] decoders = new H264Decoder [16];
	static byte [][][] frameBuffers = new byte [16][][];
	static int [] brightness = new int [16];
	static int [] contrast = new int [16];
	static int [] saturation = new int [16];

	/** Decodes one Annex B picture into pixels; returns width * 1000 + height, 0 for no picture, below 0 on error **/
	static int decode(int channel, byte [] data, int size, int [] pixels, int mode, int flags)
	{
		if((flags & 0x01) != 0) {
			reverseWords(data, size);
		}
		try {
			ByteBuffer picture = ByteBuffer.wrap(data, 0, size);
			if(null == decoders[channel]) {
				decoders[channel] = new H264Decoder();
			}
			// The size is read from a duplicate so that the buffer's position stays at the start
			// for decodeFrame.
			org.jcodec.common.model.Size frameSize = decoders[channel].getCodecMeta(picture.duplicate()).getSize();
			// Rounds up to whole 16-pixel macroblocks: a height of 1080 gives (1080 + 15) & ~15 =
			// 1088.
			int w = (frameSize.getWidth() + 15) & ~15;
			int h = (frameSize.getHeight() + 15) & ~15;
			// Buffers are reallocated only when the luma size changes; each chroma plane is a
			// quarter of it for 4:2:0.
			if(null == frameBuffers[channel] || frameBuffers[channel][0].length != w * h) {
				frameBuffers[channel] = new byte [][] {new byte [w * h], new byte [w * h / 4], new byte [w * h / 4]};
			}
			Picture frame = decoders[channel].decodeFrame(picture, frameBuffers[channel]);
			if(null == frame) {
				return 0;
			}
			toRgb(channel, frame, pixels);
			// For example, 704 by 480 gives 704480.
			return frame.getCroppedWidth() * 1000 + frame.getCroppedHeight();
		} catch (Exception e) {
			DebugLog.logException("XDecoder", e);
			return -1;
		}
	}

	/** Puts back the bytes of each 32-bit word in the first size bytes, which arrive reversed **/
	static void reverseWords(byte [] data, int size)
	{
		// The test i + 3 < size takes only whole words, so 1 to 3 trailing bytes stay as they are.
		for(int i = 0; i + 3 < size; i += 4) {
			byte tmp = data[i];
			data[i] = data[i + 3];
			data[i + 3] = tmp;
			tmp = data[i + 1];
			data[i + 1] = data[i + 2];
			data[i + 2] = tmp;
		}
	}

	private static void toRgb(int channel, Picture frame, int [] pixels)
	{
		int width = frame.getCroppedWidth();
		int height = frame.getCroppedHeight();
		int stride = frame.getPlaneWidth(0);
		byte [] yPlane = frame.getPlaneData(0);
		byte [] uPlane = frame.getPlaneData(1);
		byte [] vPlane = frame.getPlaneData(2);
		// Contrast and saturation scale around 45, so a setting of 0 multiplies by 45/45 = 1 and
		// -45 multiplies by 0; brightness adds twice its setting to luma.
		int c = 45 + contrast[channel];
		int s = 45 + saturation[channel];
		int b = 2 * brightness[channel];
		for(int y = 0; y < height; y++) {
			for(int x = 0; x < width; x++) {
				//jcodec keeps samples as value - 128
				int luma = yPlane[y * stride + x] * c / 45 + 128 + b;
				// One chroma sample covers a 2x2 block of pixels, at half the luma stride.
				int chroma = (y >> 1) * (stride >> 1) + (x >> 1);
				int u = uPlane[chroma] * s / 45;
				int v = vPlane[chroma] * s / 45;
				// BT.601 conversion in fixed point over 1024: 1436 is about 1.402, 352 and 731
				// about 0.344 and 0.714, and 1815 about 1.772.
				int r = clip(luma + (1436 * v >> 10));
				int g = clip(luma - ((352 * u + 731 * v) >> 10));
				int bl = clip(luma + (1815 * u >> 10));
				// Rows are packed at the cropped width as 0xRRGGBB, with the alpha bits left at
				// zero.
				pixels[y * width + x] = (r << 16) | (g << 8) | bl;
			}
		}
	}

	private static int clip(int value)
	{
		return value < 0 ? 0 : (value > 255 ? 255 : value);
	}

	static int setBrightness(int channel, int value, int query)
	{
		// A query of 0 stores the value; any other query only reads the current setting.
		if(query == 0) {
			brightness[channel] = value;
		}
		return brightness[channel];
	}

	static int setContrast(int channel, int value, int query)
	{
		if(query == 0) {
			contrast[channel] = value;
		}
		return contrast[channel];
	}

	static int setSaturation(int channel, int value, int query)
	{
		if(query == 0) {
			saturation[channel] = value;
		}
		return saturation[channel];
	}

	/** Drops all decoders **/
	static void clean()
	{
		// The adjustment arrays are not reset, so they apply to decoders created later.
		decoders = new H264Decoder [16];
		frameBuffers = new byte [16][][];
	}
}
