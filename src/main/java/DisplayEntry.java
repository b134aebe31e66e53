/**
 * Holds a name, its TextCanvas and the DvrLiveViewer passed at construction.
 */
final class DisplayEntry {
    String name;
    TextCanvas display;
    final DvrLiveViewer viewer;

    public DisplayEntry(DvrLiveViewer viewer, String n, TextCanvas d) {
        this.viewer = viewer;
        name = n;
        display = d;
    }
}
