import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FastRewindListener implements ActionListener
{
    final DvrLiveViewer viewer;

    FastRewindListener(DvrLiveViewer viewer)
    {
        this.viewer = viewer;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        // Needs a positive play state, stricter than the negative check used elsewhere.
        if(viewer.playbackState <= 0)
        {
            return;
        }
        viewer.fastRewind();
        // Status is refreshed after the playback call so the display matches it.
        viewer.showPlaybackStatus();
    }
}
