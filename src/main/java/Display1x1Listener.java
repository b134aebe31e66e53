import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Display1x1Listener implements ActionListener
{
    final DvrLiveViewer viewer;

    Display1x1Listener(DvrLiveViewer viewer) {
        this.viewer = viewer;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        // Nothing happens with a negative play state.
        if(viewer.playbackState < 0)
        {
            return;
        }
        viewer.resetPtzSpeed();
        // A focused channel is only re-centred with moveFocusChannel(0); otherwise the marked
        // channel, or channel 0, becomes focused.
        if(viewer.focusChannel >= 0)
        {
            viewer.moveFocusChannel(0);
            return;
        }
        if(viewer.markedChannel >= 0)
        {
            viewer.pendingChannel = viewer.nextFocusChannel = viewer.markedChannel;
        } else
        {
            viewer.pendingChannel = viewer.nextFocusChannel = 0;
        }
    }
}
