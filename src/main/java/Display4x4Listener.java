/*
 * On an action with a non-negative play state, sets layoutMode and pendingChannel to 0 and
 * nextFocusChannel to -1, but only if gridMode is 1 or 2 or a channel is focused; unlike the 2x2
 * listener, it never calls resetPtzSpeed.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Display4x4Listener implements ActionListener
{
    final DvrLiveViewer viewer;

    Display4x4Listener(DvrLiveViewer viewer) {
        this.viewer = viewer;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        // A negative play state skips everything.
        if(viewer.playbackState < 0)
        {
            return;
        }
        if(viewer.gridMode == 2 || viewer.gridMode == 1 || viewer.focusChannel >= 0)
        {
            viewer.layoutMode = 0;
            viewer.pendingChannel = 0;
            viewer.nextFocusChannel = -1;
        }
    }
}
