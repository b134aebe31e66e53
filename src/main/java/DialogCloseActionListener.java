/*
 * Disposes the JDialog given at construction whenever an action event arrives; the
 * WaitDialogWindowListener passed with it is stored but not read by actionPerformed.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

class DialogCloseActionListener implements ActionListener
{
    final JDialog dialog;
    final WaitDialogWindowListener owner;

    DialogCloseActionListener(WaitDialogWindowListener waitdialogwindowlistener, JDialog jdialog) {
        this.owner = waitdialogwindowlistener;
        this.dialog = jdialog;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        dialog.dispose();
    }
}
