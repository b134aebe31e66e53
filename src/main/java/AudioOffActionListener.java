import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes a button action to the viewer's turnAudioOff, ignoring the event itself.
 */
class AudioOffActionListener implements ActionListener
{
    final DvrLiveViewer viewer;

    AudioOffActionListener(DvrLiveViewer viewer)
    {
        this.viewer = viewer;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        viewer.turnAudioOff();
    }
}
