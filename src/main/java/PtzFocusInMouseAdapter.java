/*
 * Calls controlPtz with code 20 and the ptzSpeedSlider value on press, and code 1 on release,
 * which, unlike the down adapter, has no play-state check.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PtzFocusInMouseAdapter extends MouseAdapter
{
    final DvrLiveViewer viewer;

    PtzFocusInMouseAdapter(DvrLiveViewer viewer)
    {
        this.viewer = viewer;
    }

    public void mousePressed(MouseEvent mouseevent)
    {
        viewer.controlPtz(20, viewer.ptzSpeedSlider.getValue(), 0);
    }

    public void mouseReleased(MouseEvent mouseevent)
    {
        viewer.controlPtz(1, 0, 0);
    }
}
