/*
 * Calls controlPtz with code 14 and the ptzSpeedSlider value on press, and code 1 on release,
 * which, unlike the down adapter, has no play-state check.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PtzZoomInMouseAdapter extends MouseAdapter
{
    final DvrLiveViewer viewer;

    PtzZoomInMouseAdapter(DvrLiveViewer viewer)
    {
        this.viewer = viewer;
    }

    public void mousePressed(MouseEvent mouseevent)
    {
        viewer.controlPtz(14, viewer.ptzSpeedSlider.getValue(), 0);
    }

    public void mouseReleased(MouseEvent mouseevent)
    {
        viewer.controlPtz(1, 0, 0);
    }
}
