/*
 * Canvas drawing one line of text centered on a solid background, white on black by default, in a
 * bold monospaced font. paint renders into an off-screen image that is recreated whenever the
 * component size changes, then copies it to the screen. If no image can be created, it draws
 * directly instead. Only setText and a changed setFontSize repaint; the colour setters take effect
 * at the next paint.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Canvas that renders a text label
 */

final class TextCanvas extends Canvas {
    String text;
    Color background;
    Color foreground;
    int fontSize = 14;
    Font font = new Font("Monospaced", Font.BOLD, fontSize);
    // Image for double-buffering
    Image buffer;
    int bufferWidth;
    int bufferHeight;

    /** Create text canvas */
    public TextCanvas(String text) {
        this.text = text;
        background = Color.black;
        foreground = Color.white;
        // A zero-size, null buffer forces its creation on the first paint.
        bufferHeight = 0;
        bufferWidth = 0;
        buffer = null;
    }

    /** Set text color */
    public void setTextColor(Color foreground) {
        this.foreground = foreground;
    }

    /** Set background color */
    public void setBackgroundColor(Color background) {
        this.background = background;
    }

    /** Set font size */
    public void setFontSize(int fontSize) {
        // An unchanged size keeps the current Font and skips the repaint.
        if (this.fontSize != fontSize) {
            this.fontSize = fontSize;
            font = new Font("Monospaced", Font.BOLD, fontSize);
            repaint();
        }
    }

    /** Change the text */
    public void setText(String text) {
        this.text = text;
        repaint();
    }

    @Override
    public Dimension getPreferredSize() {
        // Reports the current size, so before the canvas is laid out its preferred size is 0 by 0.
        return new Dimension(getSize().width, getSize().height);
    }

    /** Paint the control */
    @Override
    public void paint(Graphics g) {
        int strLen;
        Dimension d = getSize();
        // A new image is needed on first paint and after every resize.
        if (buffer == null || bufferWidth != d.width || bufferHeight != d.height) {
            // Resize has occurred
            bufferWidth = d.width;
            bufferHeight = d.height;
            // createImage returns null while the component is not displayable, which the next
            // branch handles.
            buffer = createImage(bufferWidth, bufferHeight);
        }
        if (buffer != null) {
            // Render into buffer
            Graphics offScr = buffer.getGraphics();
            offScr.setFont(font);
            FontMetrics fm = offScr.getFontMetrics();
            offScr.setColor(background);
            offScr.fillRect(0, 0, getSize().width, getSize().height);
            offScr.setColor(foreground);
            strLen = fm.stringWidth(text);
            // Vertical placement uses (height - descent + ascent) / 2, for example (30 - 4 + 14) /
            // 2 = 20 for height 30, ascent 14 and descent 4.
            offScr.drawString(text, (getSize().width - strLen) / 2, (getSize().height-fm.getDescent() + fm.getAscent()) / 2);
            offScr.dispose();
            // Render buffer to screen
            g.drawImage(buffer, 0, 0, this);
        }
        else {
            // Render on screen
            g.setFont(font);
            FontMetrics fm = g.getFontMetrics();
            g.setColor(background);
            g.fillRect(0, 0, getSize().width, getSize().height);
            g.setColor(foreground);
            strLen = fm.stringWidth(text);
            g.drawString(text, (getSize().width - strLen) / 2, (getSize().height - fm.getDescent() + fm.getAscent()) / 2);
        }
    }

    @Override
    public void update(Graphics g) {
        // Skips the default clear, since paint covers the whole area itself.
        paint(g);
    }
}
