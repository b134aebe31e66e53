import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RewindListener implements ActionListener
{
    final DvrLiveViewer viewer;

    RewindListener(DvrLiveViewer viewer) {
        this.viewer = viewer;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        if(viewer.playbackState <= 0)
        {
            // Needs a positive play state before rewinding and refreshing
            // status.
            return;
        }
        viewer.rewind();
        viewer.showPlaybackStatus();
    }
}
