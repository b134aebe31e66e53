/*
 * Turns a held mouse button into a PTZ move: press sends the move at the speed slider's current
 * value, and release sends stop code 1 with zeros.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PtzRightMouseAdapter extends MouseAdapter
{
    final DvrLiveViewer viewer;

    PtzRightMouseAdapter(DvrLiveViewer viewer)
    {
        this.viewer = viewer;
    }

    /**
     * Pressing sends code 5, the code the "right" direction command uses.
     */
    public void mousePressed(MouseEvent mouseevent)
    {
        viewer.controlPtz(5, viewer.ptzSpeedSlider.getValue(), 0);
    }

    public void mouseReleased(MouseEvent mouseevent)
    {
        // Sent whatever the play state is.
        viewer.controlPtz(1, 0, 0);
    }
}
