/**
 * Pairs a name with its ImageButton for the owning viewer.
 */
final class PendingRequest {
    String name;
    ImageButton request;
    final DvrLiveViewer viewer;

    public PendingRequest(DvrLiveViewer viewer, String n, ImageButton r) {
        this.viewer = viewer;
        name = n;
        request = r;
    }
}
