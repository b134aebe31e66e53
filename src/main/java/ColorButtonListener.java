import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ColorButtonListener implements ActionListener {
    final DvrLiveViewer viewer;
    ColorButtonListener(DvrLiveViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (viewer.playbackState < 0)
            return;
        // Like the PTZ button, this runs without checking the connection.
        viewer.toggleColorSliders();
    }

}
