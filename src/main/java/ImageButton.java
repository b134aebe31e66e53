/*
 * Clickable image canvas that fires an ActionEvent carrying its command string to its registered
 * listeners. Mouse callbacks drive the state field, and paint picks the normal or hover image from
 * that state. The button reports the image's dimensions as both its minimum and its preferred
 * size, and it never takes focus.
 */
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

/*
 ImageButton
 0 = off
 1 = mouse over 
 less than 0 = mousedown */

public class ImageButton extends Canvas implements MouseListener
{
	private Image	image;
	private Image	hoverImage;
	private String	command;
	private int			state = 0;
	private Dimension	size;
	Vector listeners = new Vector(1);

	public void addActionListener( ActionListener al )
	{
		listeners.add( al );
	}

	public void removeActionListener( ActionListener al )
	{
		listeners.remove( al );
	}


	public String getCommand()
	{
	    return( command );	
	}

	public Object getSelf()
	{
		return( this );
	}
	
	/**
	 * Listeners are called in the order they were added, on the thread that delivered the mouse
	 * event.
	 */
	protected void fireAction()
	{
		ActionEvent	ev = new ActionEvent( this, ActionEvent.ACTION_PERFORMED, command );
		
		for( Enumeration enl = listeners.elements(); enl.hasMoreElements(); )
		{
			((ActionListener)enl.nextElement()).actionPerformed( ev );
		}
	}

	/**
	 * img must be non-null, because its dimensions are read at once to resize the button.
	 */
	public void setImage( Image img )
	{
		image = img;
		size = new Dimension( image.getWidth( this ), image.getHeight( this ) );
		repaint();
	}

	public void setHoverImage( Image img )
	{
		hoverImage = img;
	}
	
	public ImageButton( String command )
	{
		this( (Image)null, command );
	}

	public ImageButton( Image img, String command )
	{
		this.image = img;
		this.command = command;
		
		// With no image the button reports a 0x0 size until setImage is called.
		if( image == null ) size = new Dimension( 0, 0 );
			else size = new Dimension( image.getWidth( this ), image.getHeight( this ) );
		addMouseListener( this );
		setFocusable(false);
	}

	public void mousePressed( MouseEvent me )
	{
		state = -1;
		repaint();
	}

	public void mouseClicked( MouseEvent me )
	{
	}

	public void mouseReleased( MouseEvent me )
	{
		// An action fires only for a press that is still active. If the pointer leaves while the
		// button is held, mouseExited resets state to 0, and the later release fires nothing.
		if( state < 0 )
		{
			fireAction();
			state = 1;
			repaint();
		}
	}

	public void mouseEntered( MouseEvent me )
	{
		state = 1;
		repaint();
	}

	public void mouseExited( MouseEvent me )
	{
		state = 0;
		repaint();
	}

	public Dimension getMinimumSize()
	{
		return( size );
	}

	public void paint( Graphics g )
	{
		// Hover uses hoverImage, while both the idle and the pressed state draw the normal image.
		// If hoverImage is null, hovering paints nothing over what is already shown.
		if( state > 0 )
		{
			if( hoverImage != null ) g.drawImage( hoverImage, 0, 0, this );
		}
		else
		{
			if( image != null ) g.drawImage( image, 0, 0, this );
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
