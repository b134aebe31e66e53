/*
 * Calls the viewer's togglePause on an action, but only when sessionCount is non-zero and the play
 * state is not negative.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FreezeListener implements ActionListener {
    final DvrLiveViewer viewer;
    FreezeListener(DvrLiveViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (viewer.sessionCount == 0)
            return;
        if (viewer.playbackState < 0)
            return;
        viewer.togglePause();
    }

}
