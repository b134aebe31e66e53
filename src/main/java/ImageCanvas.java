/*
 * Canvas that displays one image at its natural size and outlines it: blue when an image is set,
 * red when none is.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

public class ImageCanvas extends Canvas
{
	private Image	image;
	private String	title;
	private Dimension	size;

	/**
	 * img must be non-null; its dimensions become the canvas's reported size.
	 */
	public void setImage( Image img )
	{
		image = img;
		size = new Dimension( image.getWidth( this ), image.getHeight( this ) );
		repaint();
	}

	public ImageCanvas( String title )
	{
		this( (Image)null, title );
	}

	public ImageCanvas( Image img, String title )
	{
		this.image = img;
		this.title = title;
		
		// Without an image the size stays 0x0 until setImage is called.
		if( image == null ) size = new Dimension( 0, 0 );
			else size = new Dimension( image.getWidth( this ), image.getHeight( this ) );
	}

	public Dimension getMinimumSize()
	{
		return( size );
	}

	public void paint( Graphics g )
	{
		if( image != null ) {
			g.drawImage( image, 0, 0, this );
			g.setColor( Color.blue );
			// Width and height are reduced by one so the outline lies inside the image's last
			// pixel row and column.
			g.drawRect(0, 0, size.width-1, size.height-1);
		} else {
			g.setColor( Color.red );
			g.drawRect(0, 0, size.width-1, size.height-1);
		}
	}

	public Dimension getPreferredSize()
	{
		return( getMinimumSize() );
	}

	/* don't erase the last backpainted state when 
	 * updating */
	public void update( Graphics g )
	{
		paint( g );
	}
}
