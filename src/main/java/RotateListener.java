/*
 * Calls resetPtzSpeed, then moveFocusChannel(0), on an action, but only with a non-zero
 * sessionCount and a non-negative play state; RotateUpListener makes the same calls without these
 * checks.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RotateListener implements ActionListener {
    final DvrLiveViewer viewer;
    RotateListener(DvrLiveViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Check if connected and playing
        if (viewer.sessionCount == 0)
            return;
        if (viewer.playbackState < 0)
            return;
        viewer.resetPtzSpeed();
        viewer.moveFocusChannel(0);
    }

}
