/*
 * Disposes the AlertDialog passed at construction whenever an action event arrives; AlertDialog
 * attaches it to its Close button.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AlertCloseActionListener implements ActionListener
{
    final DvrLiveViewer viewer;
    final AlertDialog alertDialog;
    
    AlertCloseActionListener(AlertDialog alertDialog,DvrLiveViewer viewer) {
        this.alertDialog=alertDialog;
        this.viewer = viewer;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        alertDialog.dispose();
    }
}
