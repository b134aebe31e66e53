/*
 * On any action, calls resetPtzSpeed, then moveFocusChannel(-1), with no session or play-state
 * check, unlike RotateListener.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RotateDownListener implements ActionListener
{
    final DvrLiveViewer viewer;

    RotateDownListener(DvrLiveViewer viewer) {
        this.viewer = viewer;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        viewer.resetPtzSpeed();
        viewer.moveFocusChannel(-1);
    }
}
