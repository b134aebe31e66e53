/*
 * Builds a modal alert window over a given frame that shows one centred message in the viewer's
 * large font. When ForceClose is true, a Close button is added whose listener disposes the window;
 * otherwise the window has no button. The window is sized to fit the text and positioned by the
 * viewer's centerWindow.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;

class AlertDialog extends Dialog
{
    final DvrLiveViewer viewer;

    public AlertDialog(DvrLiveViewer player, String msg,boolean ForceClose, Frame win)
    {
        super(win,"Alert..",true);
        viewer=player;
        Button alertokbutton =null;
        if(ForceClose)
            alertokbutton = new Button("Close");
        
        setLayout(new BorderLayout());
        Label alertlabel=new Label(msg,1);
        // Text width is measured in the same largeFont the label uses.
        int alertWidth=getFontMetrics(player.largeFont).stringWidth(msg);
        alertlabel.setFont(player.largeFont);
        add("North", new Label(""));
        add("Center", alertlabel);
        Panel p=new Panel();
        if(alertokbutton!=null){
            p.add(alertokbutton);
            add("South", p);
            alertokbutton.addActionListener(new AlertCloseActionListener(this,player));
        }
        // The width is the text width plus 10 when that exceeds 300, otherwise 300. For example, a
        // 420-pixel message gives a 430 by 150 window.
        setSize((alertWidth>300)?(alertWidth+10):300,150);
        player.centerWindow(this,win);
       
    }
    public AlertDialog(DvrLiveViewer player, String msg,Frame win){
        this(player,msg,true,win);
    }
}
