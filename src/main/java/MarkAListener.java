import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MarkAListener implements ActionListener {
    final DvrLiveViewer viewer;

    MarkAListener(DvrLiveViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Marking needs a positive play state.
        if (viewer.mPlayState <= 0)
            return;
        viewer.rangeStart = viewer.lastFrameTime;
        // The mark channel falls back from focus, to selected, to last channel. If all are
        // negative, it keeps its old value.
        if (viewer.focusChannel >= 0)
            viewer.markChannel = viewer.focusChannel;
        else if (viewer.selectedChannel >= 0)
            viewer.markChannel = viewer.selectedChannel;
        else if (viewer.lastChannel >= 0)
            viewer.markChannel = viewer.lastChannel;
        viewer.markAButton.setLabel("Set A: " + viewer.timeFormat.format(viewer.rangeStart));
        viewer.markCount++;
    }

}
