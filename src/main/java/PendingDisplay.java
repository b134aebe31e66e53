/**
 * Pairs a name with its TextCanvas for the owning viewer.
 */
final class PendingDisplay {
    String name;
    TextCanvas display;
    final DvrLiveViewer viewer;

    public PendingDisplay(DvrLiveViewer viewer, String n, TextCanvas d) {
        this.viewer = viewer;
        name = n;
        display = d;
    }
}
