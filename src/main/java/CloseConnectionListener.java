import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseConnectionListener implements ActionListener {
    final DvrLiveViewer viewer;
    CloseConnectionListener(DvrLiveViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (viewer.playbackState < 0)
            return;
        // Posts status code 3. The connection is not closed directly here.
        viewer.postStatus(3, "Closing connection...");
    }

}
