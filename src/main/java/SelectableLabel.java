/*
 * Canvas drawing a centered text cell with its own colours, used as a cell of a CalendarPanel.
 * Each setter stores its value and repaints. paint fills the background, draws a light grey border
 * and the text, and adds a double border in the owner's headerColor when selected. Clickable cells
 * get a SelectableLabelClickListener that moves the owner's selection to them.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.SystemColor;
import java.awt.event.ActionListener;

final class SelectableLabel extends Canvas {
    Color background;
    Color foreground;
    String text;
    boolean selected = false;
    final Font plainFont = new Font("Arial Rounded MT Bold", Font.PLAIN, 14);
    final Font italicFont = new Font("Arial Rounded MT Bold", Font.ITALIC, 14);
    ActionListener clickListener = null;
    final CalendarPanel owner;
    public void setClickListener(ActionListener listener) {
        clickListener = listener;
    }

    @Override
    public Color getBackground() {
        return background;
    }

    @Override
    public Color getForeground() {
        return foreground;
    }

    @Override
    public void setBackground(Color c) {
        background = c;
        repaint();
    }

    @Override
    public void setForeground(Color c) {
        foreground = c;
        repaint();
    }

    public void setText(String input) {
        text = input;
        repaint();
    }

    public String getText() {
        return text;
    }

    public SelectableLabel(CalendarPanel owner, String title, Color textColor, boolean clickable) {
        this.owner = owner;
        background = SystemColor.window;
        foreground = textColor;
        text = title;
        // Only clickable cells react to mouse clicks.
        if (clickable)
            this.addMouseListener(new SelectableLabelClickListener(this, owner));
    }

    public void setSelected(boolean select) {
        selected = select;
        repaint();
    }

    public SelectableLabel( CalendarPanel owner, String title) {
        // Defaults to black text and a cell that cannot be clicked.
        this(owner, title, Color.black, false);
    }

    @Override
    public void paint(Graphics g) {
         int strLen;
         g.setFont(plainFont);
         Dimension d = getSize();
         FontMetrics fm = g.getFontMetrics();
         g.setColor(background);
         g.fillRect(0, 0, d.width, d.height);
         g.setColor(Color.lightGray);
         g.drawRect(0, 0, d.width, d.height);
         g.setColor(foreground);
         strLen = fm.stringWidth(text);
         // The baseline is placed so the text box is centered, for example height 25, font height
         // 17, ascent 13 gives (25-17)/2+13 = 17.
         g.drawString(text, 
                 (d.width - strLen) / 2, (d.height - fm.getHeight()) / 2 + fm.getAscent());
         // The two inset rectangles give a two-pixel selection border inside the grey one.
         if (selected) {
             g.setColor(owner.headerColor);
             g.drawRect(1, 1, d.width - 2, d.height - 2);
             g.drawRect(2, 2, d.width - 4, d.height - 4);
         }
     } 

     @Override
     public void update(Graphics g) {
         paint(g);
     }

     @Override
     public Dimension getPreferredSize() {
         // Fixed 40 by 25 preferred cell size.
         return new Dimension(40, 25);
     }
}
