/*
 * Handles the close-connection action by posting a disconnect status to the viewer, unless
 * playbackState is negative.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseConnectionListener implements ActionListener {
    final DvrLiveViewer viewer;
    CloseConnectionListener(DvrLiveViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // A negative playbackState makes the click do nothing.
        if (viewer.playbackState < 0)
            return;
        // Posts EVENT_DISCONNECT. The connection is not closed directly here.
        viewer.postStatus(DvrLiveViewer.EVENT_DISCONNECT, "Closing connection...");
    }

}
