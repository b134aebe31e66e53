import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResetZoomActionListener implements ActionListener
{
    final DvrLiveViewer viewer;

    ResetZoomActionListener(DvrLiveViewer viewer)
    {
        this.viewer = viewer;
    }

    /**
     * PTZ speed is reset before the focus channel is moved by 0.
     */
    public void actionPerformed(ActionEvent actionevent)
    {
        viewer.resetPtzSpeed();
        viewer.moveFocusChannel(0);
    }
}
