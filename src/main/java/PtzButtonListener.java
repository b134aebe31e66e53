import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PtzButtonListener implements ActionListener {
    final DvrLiveViewer viewer;
    PtzButtonListener(DvrLiveViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (viewer.playbackState < 0)
            return;
        // Shows or hides the PTZ controls. Only a non-negative play state is required.
        viewer.togglePtzControls();
    }

}
