import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ViewerMouseAdapter extends MouseAdapter
{
    int savedGridMode = 0;
    int savedPageOffset = 0;
    final DvrLiveViewer viewer;

    ViewerMouseAdapter(DvrLiveViewer viewer)
    {
        this.viewer = viewer;
    }

    // This function is called when the user releases a mouse button.
    public void mouseReleased(MouseEvent mouseevent)
    {
        if(mouseevent.isPopupTrigger() && viewer.connectStage != 0 && mouseevent.getComponent() == viewer.videoPanel)
        {
            viewer.showChannelPopup(mouseevent);
        }
    }

    // This function is called when the user presses a mouse button.
    public void mousePressed(MouseEvent mouseevent)
    {
        if(viewer.connectStage == 0)
        {
            return;
        }
        if(mouseevent.isPopupTrigger() && mouseevent.getComponent() == viewer.videoPanel)
        {
            viewer.showChannelPopup(mouseevent);
        }
        // The second press of a double click has click count 2, so the pin set by the first press
        // is left as is.
        if(mouseevent.getClickCount() == 1)
        {
            int i = viewer.channelAt(mouseevent.getX(), mouseevent.getY());
            // A negative channel means no channel lies under the pointer.
            if(i >= 0)
            {
                if(viewer.markedChannel == i)
                {
                    viewer.markedChannel = -1;
                } else
                {
                    viewer.markedChannel = i;
                }
                // refreshPending is bumped after the settings refresh to signal the changed
                // selection.
                viewer.refreshImageSettings();
                viewer.refreshPending++;
            }
        }
    }

    // This function is called when the user clicks the mouse.
    // A double click focuses the clicked channel, or restores the previous layout.
    public void mouseClicked(MouseEvent mouseevent)
    {

        // Only double clicks act, and only once video is ready.
        if(mouseevent.getClickCount() != 2 || viewer.connectStage == 0)
        {
            return;
        }

        if(viewer.focusChannel < 0)
        {
            int i = viewer.channelAt(mouseevent.getX(), mouseevent.getY());
            // The current page and grid mode are stored so the next double click can restore them.
            savedPageOffset = viewer.pageOffset;
            savedGridMode = viewer.gridMode;
            // Double clicking the picture-in-picture channel also turns picture in picture off.
            if(i == viewer.secondChannel)
            {
                viewer.nextFocusChannel = i;
                viewer.pendingChannel = i;
                viewer.nextSecondChannel = -1;
            } else
            {
                viewer.nextFocusChannel = i;
                viewer.pendingChannel = i;
            }
            viewer.layoutMode = 0;
            viewer.lastTimestamp = 0;
        } else
        {
            // The stored grid mode goes back into layoutMode, and the stored page offset into
            // pendingChannel.
            viewer.layoutMode = savedGridMode;
            viewer.pendingChannel = savedPageOffset;
            viewer.nextSecondChannel = -1;
            viewer.nextFocusChannel = -1;
        }
    }
}
