/*
 * On an action, makes the last clicked channel both pendingChannel and nextFocusChannel, but only
 * when no channel is focused and clickedChannel is not negative.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PopupChannelListener implements ActionListener
{
    final DvrLiveViewer viewer;

    PopupChannelListener(DvrLiveViewer viewer) {
        this.viewer = viewer;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        if(viewer.focusChannel < 0 && viewer.clickedChannel >= 0)
        {
            viewer.pendingChannel = viewer.nextFocusChannel = viewer.clickedChannel;
            return;
        }
    }
}
