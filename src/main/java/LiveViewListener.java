/*
 * Live-view button: unless playbackState is negative, posts a live-view status event for the
 * viewer to act on.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LiveViewListener implements ActionListener {
    final DvrLiveViewer viewer;
    LiveViewListener(DvrLiveViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A negative playbackState makes the click do nothing.
        if (viewer.playbackState < 0)
            return;
        // Only posts EVENT_LIVE_VIEW. No view state changes here.
        viewer.postStatus(DvrLiveViewer.EVENT_LIVE_VIEW, "Changed to live view..");
    }

}
