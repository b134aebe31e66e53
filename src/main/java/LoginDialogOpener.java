/*
 * Opens a new login dialog over the viewer's parent frame, unless playbackState is negative.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LoginDialogOpener implements ActionListener {
    final DvrLiveViewer viewer;

    LoginDialogOpener(DvrLiveViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (viewer.playbackState < 0)
            return;
        LoginDialog login = new LoginDialog(viewer, viewer.findParentFrame());
        // The fixed size replaces the packed size that the dialog used for centering.
        login.setSize(320, 160);
        login.setVisible(true);
    }
}
