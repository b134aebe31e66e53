/*
 * Cancel button of the login dialog: it disposes the dialog and posts nothing to the viewer, so no
 * connection starts.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LoginCancelListener implements ActionListener {
    final DvrLiveViewer viewer;
    final LoginDialog dialog;

    LoginCancelListener(LoginDialog dialog, DvrLiveViewer viewer) {
        this.dialog = dialog;
        this.viewer = viewer;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.dispose();
    }
}
