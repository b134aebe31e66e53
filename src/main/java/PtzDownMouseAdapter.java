import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PtzDownMouseAdapter extends MouseAdapter
{
    final DvrLiveViewer viewer;

    PtzDownMouseAdapter(DvrLiveViewer viewer)
    {
        this.viewer = viewer;
    }

    /**
     * Pressing sends code 3, the code the "down" direction command uses.
     */
    public void mousePressed(MouseEvent mouseevent)
    {
        viewer.controlPtz(3, viewer.ptzSpeedSlider.getValue(), 0);
    }

    public void mouseReleased(MouseEvent mouseevent)
    {
        // The release code 1 is not sent when the play state is negative.
        if(viewer.playbackState < 0)
        {
            return;
        }
        viewer.controlPtz(1, 0, 0);
    }
}
