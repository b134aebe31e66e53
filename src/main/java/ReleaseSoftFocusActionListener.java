import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes a button action to the viewer's releaseSoftFocus, ignoring the event itself.
 */
class ReleaseSoftFocusActionListener implements ActionListener
{
    final DvrLiveViewer viewer;

    ReleaseSoftFocusActionListener(DvrLiveViewer viewer)
    {
        this.viewer = viewer;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        viewer.releaseSoftFocus();
    }
}
