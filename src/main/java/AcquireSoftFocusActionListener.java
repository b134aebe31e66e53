import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes a button action to the viewer's acquireSoftFocus, ignoring the event itself.
 */
class AcquireSoftFocusActionListener implements ActionListener
{
    final DvrLiveViewer viewer;

    AcquireSoftFocusActionListener(DvrLiveViewer viewer)
    {
        this.viewer = viewer;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        viewer.acquireSoftFocus();
    }
}
