/*
 * On an action with a non-negative play state, sets layoutMode 1, pendingChannel 0 and
 * nextFocusChannel -1, unless gridMode is already 1, when it only calls moveFocusChannel(0).
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Display2x2Listener implements ActionListener {
    final DvrLiveViewer viewer;
    Display2x2Listener(DvrLiveViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (viewer.playbackState < 0)
            return;
        if (viewer.gridMode != 1) {
            viewer.resetPtzSpeed();
            viewer.layoutMode = 1;
            viewer.pendingChannel = 0;
            viewer.nextFocusChannel = -1;
        }
        else
            viewer.moveFocusChannel(0);
    }
}
