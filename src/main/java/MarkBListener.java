/*
 * Sets mark B of a time range to the last frame time and shows it in the Set B menu item, only
 * when playbackState is positive.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MarkBListener implements ActionListener {
    final DvrLiveViewer viewer;

    MarkBListener(DvrLiveViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (viewer.playbackState <= 0)
            return;
        viewer.rangeEnd = viewer.lastFrameTime;
        viewer.setBItem.setLabel("Set B: " + viewer.timeOnlyFormat.format(viewer.rangeEnd));
    }

}
