/*
 * On an action with a non-negative play state, posts EVENT_DISCONNECT with a closing message, then
 * shows a new 320 × 160 LoginDialog on the frame that findParentFrame returns.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReconnectListener implements ActionListener
{
    final DvrLiveViewer viewer;

    ReconnectListener(DvrLiveViewer viewer)
    {
        this.viewer = viewer;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        // A negative play state means there is nothing to close.
        if(viewer.playbackState < 0)
        {
            return;
        }
        viewer.postStatus(DvrLiveViewer.EVENT_DISCONNECT, "Closing connection...");
        LoginDialog logindialog = new LoginDialog(viewer, viewer.findParentFrame());
        logindialog.setSize(320, 160);
        logindialog.setVisible(true);
    }
}
