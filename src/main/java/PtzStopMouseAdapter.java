/*
 * Sends pan-tilt code 1 with zero speed to the viewer as soon as any mouse button is pressed.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PtzStopMouseAdapter extends MouseAdapter
{
    final DvrLiveViewer viewer;

    PtzStopMouseAdapter(DvrLiveViewer viewer)
    {
        this.viewer = viewer;
    }

    public void mousePressed(MouseEvent mouseevent)
    {
        viewer.controlPtz(1, 0, 0);
    }
}
