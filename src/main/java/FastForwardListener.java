import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FastForwardListener implements ActionListener {
    final DvrLiveViewer viewer;
    FastForwardListener(DvrLiveViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (viewer.mPlayState < 0)
            return;
        // Passes speed 0. Only a non-negative play state is required.
        viewer.setPlaybackSpeed(0);
    }

}
