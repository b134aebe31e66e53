/*
 * Sets mark A of a time range. It records the last frame time as rangeStart, picks backupChannel,
 * shows the time in the Set A menu item and increments markCount.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MarkAListener implements ActionListener {
    final DvrLiveViewer viewer;

    MarkAListener(DvrLiveViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (viewer.playbackState <= 0)
            return;
        viewer.rangeStart = viewer.lastFrameTime;
        // The first non-negative of focus, marked or clicked channel wins. If all three are
        // negative, backupChannel keeps its earlier value.
        if (viewer.focusChannel >= 0)
            viewer.backupChannel = viewer.focusChannel;
        else if (viewer.markedChannel >= 0)
            viewer.backupChannel = viewer.markedChannel;
        else if (viewer.clickedChannel >= 0)
            viewer.backupChannel = viewer.clickedChannel;
        viewer.setAItem.setLabel("Set A: " + viewer.timeOnlyFormat.format(viewer.rangeStart));
        viewer.markCount++;
    }

}
