/*
 * On any action, calls resetPtzSpeed, then moveFocusChannel(0), with no session or play-state
 * check, unlike RotateListener.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RotateUpListener implements ActionListener
{
    final DvrLiveViewer viewer;

    RotateUpListener(DvrLiveViewer viewer)
    {
        this.viewer = viewer;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        viewer.resetPtzSpeed();
        viewer.moveFocusChannel(0);
    }
}
