/*
 * With a non-zero sessionCount and a non-negative play state, an action calls resetPtzSpeed, then
 * enterPlayback, then requestPlaybackInfo, in that order.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SearchListener implements ActionListener {
    final DvrLiveViewer viewer;
    SearchListener(DvrLiveViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (viewer.sessionCount == 0)
            return;
        if (viewer.playbackState < 0)
            return;
        viewer.resetPtzSpeed();
        viewer.enterPlayback();
        viewer.requestPlaybackInfo();
    }

}
