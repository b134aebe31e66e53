import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LiveViewListener implements ActionListener {
    final DvrLiveViewer viewer;
    LiveViewListener(DvrLiveViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (viewer.playbackState < 0)
            return;
        // Only posts status code 10. No view state changes here.
        viewer.postStatus(10, "Changed to live view..");
    }

}
