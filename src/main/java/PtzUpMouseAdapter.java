import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PtzUpMouseAdapter extends MouseAdapter
{
    final DvrLiveViewer viewer;

    PtzUpMouseAdapter(DvrLiveViewer viewer)
    {
        this.viewer = viewer;
    }

    // This function is called when the user presses a mouse button on the ptz command button.
    public void mousePressed(MouseEvent mouseevent)
    {
        viewer.controlPtz(2, viewer.ptzSpeedSlider.getValue(), 0);
    }

    // This function is called when the user releases a mouse button on the ptz command button.
    public void mouseReleased(MouseEvent mouseevent)
    {
        viewer.controlPtz(1, 0, 0);
    }
}
