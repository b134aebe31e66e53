import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearBookmarksListener implements ActionListener {
    final DvrLiveViewer viewer;

    ClearBookmarksListener(DvrLiveViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Passes -1 to setBookmark, with no connection or play-state check.
        viewer.setBookmark(-1);
    }

}
