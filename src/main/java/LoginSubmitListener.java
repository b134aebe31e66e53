/*
 * Submit action of the login dialog: disposes the dialog, then starts a new thread running
 * ConnectRunnable. That runnable reads the dialog's host and port fields and this listener's user
 * and password fields.
 */
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Close the dialog and connect on a new thread */
class LoginSubmitListener implements ActionListener {
    final DvrLiveViewer viewer;
    final TextField userField;
    final TextField passField;
    final LoginDialog dialog;

    LoginSubmitListener(LoginDialog dialog, DvrLiveViewer viewer, TextField userField, TextField passField) {
        this.dialog = dialog;
        this.viewer = viewer;
        this.userField = userField;
        this.passField = passField;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.dispose();
        // Connecting on its own thread lets the event-dispatch thread return at once.
        new Thread(new ConnectRunnable(this)).start();
    }
}
