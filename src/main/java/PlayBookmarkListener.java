import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Same as SetBookmarkListener, but the fixed index goes to recallBookmark instead.
 */
class PlayBookmarkListener implements ActionListener {
    final int index;
    final DvrLiveViewer viewer;

    PlayBookmarkListener(DvrLiveViewer viewer, int index) {
        this.viewer = viewer;
        this.index = index;
    }

    /**
     * Pass this button's index to the viewer
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        viewer.recallBookmark(index);
    }
}
