/*
 * Steps the viewer's channel layout when a session exists and playbackState is non-negative, after
 * resetting the PTZ speed. In the all-channels view, gridMode steps down, mapped by channel count.
 * From a single-channel view it returns to the all-channels layout chosen by channel count, with
 * no focused channel.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ModeCycleListener implements ActionListener {
    final DvrLiveViewer viewer;
    ModeCycleListener(DvrLiveViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Check if connected and playing
        if (viewer.sessionCount == 0)
            return;
        if (viewer.playbackState < 0)
            return;
        viewer.resetPtzSpeed();
        // gridMode 1 switches to layout 0 focused on channel pageOffset.
        if (viewer.isFocusAllChannels() == 1) {
            int tempLayoutMode = viewer.gridMode;
            if (tempLayoutMode == 1) {
                viewer.layoutMode = 0;
                viewer.nextFocusChannel = viewer.pageOffset;
            }
            else {
                // Cycle down
                tempLayoutMode--;
                // For example, gridMode 1 is handled above, so this case starts from gridMode 1
                // only through wrap-around; with 4 channels it becomes layout 1, with 8 it becomes
                // 2, and otherwise it stays 0.
                if (tempLayoutMode == 0) {
                    if (viewer.channelCount > 12)
                        tempLayoutMode = 0;
                    else if (viewer.channelCount == 8)
                        tempLayoutMode = 2;
                    else if (viewer.channelCount == 4)
                        tempLayoutMode = 1;
                }
                else if (tempLayoutMode == 2) {
                    // From gridMode 3, 4 channels give layout 1, while 8 or more than 12 give 2.
                    if (viewer.channelCount > 12)
                        tempLayoutMode = 2;
                    else if (viewer.channelCount == 8)
                        tempLayoutMode = 2;
                    else if (viewer.channelCount == 4)
                        tempLayoutMode = 1;
                }
                // gridMode 0 gives -1 here, which wraps to layout 2.
                if (tempLayoutMode < 0) {
                    tempLayoutMode = 2;
                }
                viewer.setLayoutMode(tempLayoutMode);
            }
        }
        else {
            // Layout depends on the channel count
            if (viewer.channelCount > 12)
                viewer.layoutMode = 0;
            else if (viewer.channelCount == 8)
                viewer.layoutMode = 2;
            else
                viewer.layoutMode = 1;
            // -1 means no single channel has focus.
            viewer.nextFocusChannel = -1;
        }
    }
}
