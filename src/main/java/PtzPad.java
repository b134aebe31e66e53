/*
 * Pan/tilt control pad drawn as a base image with up to four rectangular hot regions. Each region
 * has its own highlight image and command string. Pressing inside a region sends that region's
 * command to the listeners, and releasing the button or leaving the pad sends "stop". Mouse motion
 * tracks which region is under the pointer, and its highlight is painted while the pointer is over
 * the pad and no button is held. setImage must be called before the pad is painted or laid out,
 * because it supplies the base image and the size.
 */
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.Vector;

public final class PtzPad extends Canvas implements MouseListener, MouseMotionListener
{
	private Image	image;
	/**
	 * images, regions and commands are parallel arrays indexed by region number 0 to 3.
	 */
	private Image[] images = new Image[4];
	private Rectangle[] regions = new Rectangle[4];
	private String[]	commands = new String[4];
	/**
	 * Region under the pointer, or -1 when the pointer is over no region.
	 */
	private int     activeIndex = -1;
	private boolean pressed = false;
	private boolean hovered = false;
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

	public String getPadName()
	{
	    return( "PTZPad" );
	}

	public Object getSelf()
	{
		return( this );
	}

	protected void fireCommand( String command )
	{
		ActionEvent	ev = new ActionEvent( this, ActionEvent.ACTION_PERFORMED, command );

		for( Enumeration enl = listeners.elements(); enl.hasMoreElements(); )
		{
			((ActionListener)enl.nextElement()).actionPerformed( ev );
		}
	}


	public void setImage( Image img )
	{
		image = img;
		size = new Dimension( image.getWidth( this ), image.getHeight( this ) );
		repaint();
	}


	/**
	 * index must be 0 to 3. The region's rectangle takes the highlight image's size, placed at x
	 * and y on the pad.
	 */
	public void addRegion( Image img, int index, int x, int y, String command )
	{
		images[index] = img;
		regions[index] = new Rectangle( x, y, img.getWidth( this ), img.getHeight( this ) );
		commands[index] = command;
	}

	public PtzPad()
	{
		addMouseListener( this );
		addMouseMotionListener( this );
		setFocusable(false);
	}


	private int regionAt( int x, int y )
	{
		// On overlapping regions the lowest index wins.
		for( int a = 0; a < regions.length; a++ )
		{
			if( regions[a] != null )
			{
				if( regions[a].contains( x, y ) )
					return( a );
			}
		}
		return( -1 );
	}


	public void mousePressed( MouseEvent me )
	{
		pressed = true;
		int region = regionAt( me.getX(), me.getY() );

		// A press outside every region fires no command, although the release that follows still
		// sends "stop".
		if( region >= 0 ) fireCommand( commands[region] );
		repaint();
	}



	public void mouseClicked( MouseEvent me )
	{
	}

	public void mouseReleased( MouseEvent me )
	{
		pressed = false;
		// "stop" is sent on every release, whether or not the press started a command.
		fireCommand( "stop" );
		repaint();
	}

	public void mouseEntered( MouseEvent me )
	{
		hovered = true;
		repaint();
	}

	public void mouseExited( MouseEvent me )
	{
		hovered = false;
		// Leaving also sends "stop", so a move is not left running when the pointer exits while
		// the button is held.
		fireCommand( "stop" );
		repaint();
	}

	public void mouseMoved( MouseEvent me )
	{
		int t = regionAt( me.getX(), me.getY() );
		// The pad is repainted only when the region under the pointer changes, not on every move.
		if( t != activeIndex )
		{
			activeIndex = t;
			repaint();
		}
	}


	public void mouseDragged( MouseEvent me )
	{
		// Dragging updates the highlighted region in the same way as plain movement.
		int t = regionAt( me.getX(), me.getY() );
		if( t != activeIndex )
		{
			activeIndex = t;
			repaint();
		}
	}


	public Dimension getMinimumSize()
	{
		return( size );
	}

	public void paint( Graphics g )
	{
		g.drawImage( image, 0, 0, this );
		// The highlight is drawn only while hovering with no button held, so during a press only
		// the base image shows.
		if( hovered && !pressed && activeIndex >= 0 )
		{
			g.drawImage( images[activeIndex], regions[activeIndex].x, regions[activeIndex].y, this );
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
