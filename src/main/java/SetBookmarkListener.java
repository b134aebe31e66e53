/*
 * Passes the index fixed at construction to the viewer's setBookmark on each action;
 * ClearBookmarksListener makes the same call with -1.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SetBookmarkListener implements ActionListener {
    final int index;
    final DvrLiveViewer viewer;

    SetBookmarkListener(DvrLiveViewer viewer, int index) {
        this.viewer = viewer;
        this.index = index;
    }

    /**
     * Pass this button's index to the viewer
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        viewer.setBookmark(index);
    }
}
