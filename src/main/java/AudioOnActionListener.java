import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes a button action to the viewer's turnAudioOn, ignoring the event itself.
 */
class AudioOnActionListener implements ActionListener
{
    final DvrLiveViewer viewer;

    AudioOnActionListener(DvrLiveViewer viewer)
    {
        this.viewer = viewer;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        viewer.turnAudioOn();
    }
}
