/**
 * Holds a name, its ImageButton and the DvrLiveViewer passed at construction.
 */
final class ButtonEntry {
    String name;
    ImageButton button;
    final DvrLiveViewer viewer;

    public ButtonEntry(DvrLiveViewer viewer, String n, ImageButton b) {
        this.viewer = viewer;
        name = n;
        button = b;
    }
}
