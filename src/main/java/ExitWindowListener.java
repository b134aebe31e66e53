/*
 * When the window is closing, destroys the viewer, disposes the frame and exits with status 0. If
 * any of these steps throws, it logs the exception and exits with -1.
 */
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Window adapter to catch quit message
 */
final class ExitWindowListener extends WindowAdapter {
    final DvrLiveViewer viewer;
    final Frame frame;

    /** Create window adapter */
    ExitWindowListener(DvrLiveViewer viewer, Frame frame) {
        this.viewer = viewer;
        this.frame = frame;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        try {
            viewer.destroy();
            frame.dispose();
            System.exit(0);
        } catch (Exception e) {
            DebugLog.logException("Main", e);
            // A throw from destroy skips the frame dispose, leaving cleanup to process exit.
            System.exit(-1);
        }
    }
}
