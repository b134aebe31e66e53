/**
 * Deliver a status event to the viewer
 */
class StatusEventRunnable implements Runnable {

    final int index;
    final String message;
    final DvrLiveViewer viewer;

    StatusEventRunnable(DvrLiveViewer viewer, int index, String message) {
        this.viewer = viewer;
        this.index = index;
        this.message = message;
    }

    @Override
    public void run() {
        // Wraps index as the event code, with this runnable as the source, and delivers it to
        // onDvrEvent on whichever thread runs this.
        StatusEvent event = new StatusEvent(this, index, message);
        viewer.onDvrEvent(event);
    }
}
