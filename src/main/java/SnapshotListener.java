/*
 * Saves the canvas image as a PNG. It pauses playback with EVENT_SAVE, offers a save dialog with a
 * time-stamped default name and writes viewer.canvasImage if a file is chosen. Playback resumes
 * whether the dialog is cancelled, the write succeeds or the write fails, and a failure is
 * reported through postStatus.
 */
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

class SnapshotListener implements ActionListener {
    final DvrLiveViewer viewer;

    SnapshotListener(DvrLiveViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        viewer.pausePlayback(DvrLiveViewer.EVENT_SAVE, viewer.snapshotMessage);
        // A non-zero playbackState names the file after the last frame, and zero after the first.
        Date snapshotTime = (viewer.playbackState != 0) ? viewer.lastFrameTime : viewer.firstFrameTime;
        SimpleDateFormat nameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        FileDialog fileDialog = new FileDialog(viewer.findParentFrame(), "Save As...");
        fileDialog.setAlwaysOnTop(true);
        fileDialog.setMode(FileDialog.SAVE);
        try {
            // The name follows yyyyMMdd_HHmmss. If formatting throws, for instance on a null frame
            // time, the current time is used instead.
            fileDialog.setFile("snapshot_" + nameFormat.format(snapshotTime) + ".PNG");
        }
        catch (Exception ex) {
            fileDialog.setFile("snapshot_" + nameFormat.format(new Date()) + ".PNG");
        }

        fileDialog.setVisible(true);
        // getFile is null when the dialog is cancelled.
        if (fileDialog.getFile() == null)
            viewer.resumePlayback();
        else {
            try {
                // Directory and file name are concatenated directly to form the target path.
                String saveFileName = fileDialog.getDirectory();
                saveFileName += fileDialog.getFile();
                ImageIO.write(viewer.canvasImage, "png", new File(saveFileName));
            } catch (Exception ex) {
                viewer.postStatus(DvrLiveViewer.EVENT_SAVE, "Snapshot save error: " + ex.getLocalizedMessage());
            }
            viewer.resumePlayback();
        }
    }
}
