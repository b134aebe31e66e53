/*
 * When the login dialog first opens, shows a modal "Please Wait..." option-pane dialog centered
 * over the frame. It also starts a one-shot 300 ms Swing timer whose DialogCloseActionListener is
 * given that dialog.
 */
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

class WaitDialogWindowListener extends WindowAdapter {
    final DvrLiveViewer viewer;
    final Frame frame;
    final LoginDialog dialog;

    WaitDialogWindowListener(LoginDialog dialog, DvrLiveViewer viewer, Frame frame) {
        this.dialog = dialog;
        this.viewer = viewer;
        this.frame = frame;
    }

    @Override
    public void windowOpened(WindowEvent e) {
        Object[] msg = {"Please Wait..."};
        JOptionPane temp = new JOptionPane(msg);
        JDialog quickDialog = temp.createDialog("Please Wait...");
        Timer timer = new Timer(300, new DialogCloseActionListener(this, quickDialog));
        timer.setRepeats(false);
        // The timer starts before setVisible because the modal dialog blocks that call until it
        // closes.
        timer.start();
        quickDialog.setAlwaysOnTop(true);
        dialog.viewer.centerWindow(quickDialog, frame);
        quickDialog.setVisible(true);
    }
}
