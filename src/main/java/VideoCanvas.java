import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Simple image canvas to display a static image
 */
final class VideoCanvas extends Canvas {
    Image image;

    /** Connect to an image */
    public VideoCanvas(Image image) {
        this.image = image;
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(getSize().width, getSize().height);
    }

    /** Paint the control */
    @Override
    public void paint(Graphics g) {
        g.drawImage(image, 0, 0, this);
    }

    /**
     * update draws without clearing the background first.
     */
    @Override
    public void update(Graphics g) {
        paint(g);
    }

    /** Force an update on the graphics object */
    public void refresh() {
        // getGraphics is null while the canvas is not displayable, and refresh then does nothing.
        Graphics g = getGraphics();
        if (g != null) {
            // Paint object
            update(g);
            g.dispose();
        }
    }
}
