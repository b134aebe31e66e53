/*
 * Saves the selected playback range to a file when playbackState is positive and both range ends
 * are set. It orders the range, posts a save status, and opens a save dialog with a default name
 * built from the channel and range times. A chosen file disables the sliders and starts the
 * backup; a cancel resumes playback.
 */
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

class SaveClipAction implements ActionListener {
   
	final DvrLiveViewer viewer;
   
	SaveClipAction(DvrLiveViewer viewer) {
		this.viewer = viewer;
	}
   
	public void actionPerformed(ActionEvent e) {

		if(viewer.playbackState <= 0)
			return;

		// a range must be selected, and a file must be chosen
		// in the save-file-dialog.
		
		if(viewer.rangeStart == null || viewer.rangeEnd == null) {
			return;
			}
			
		// Swaps the ends so rangeStart is never after rangeEnd, since the default name writes them
		// in start-to-end order.
		if(viewer.rangeStart.after(viewer.rangeEnd)) {
			Date dateTemp = viewer.rangeStart;
			viewer.rangeStart = viewer.rangeEnd;
			viewer.rangeEnd = dateTemp;
			}
		
		viewer.postStatus(DvrLiveViewer.EVENT_SAVE, viewer.saveStatus);
			
		FileDialog saveFileDialog = new FileDialog(viewer.findParentFrame(),
			"Save As...");
		saveFileDialog.setAlwaysOnTop(true);

		saveFileDialog.setMode(FileDialog.SAVE);
		
		// backupChannel is zero-based and shown two-digit: 8 gives "CH09", 9 gives "CH10".
		if (viewer.backupChannel >= 9) {
			String defaultName = "CH" + (viewer.backupChannel + 1) + "_";
			defaultName += viewer.compactTimeFormat.format(viewer.rangeStart) + "_to_";
			defaultName += viewer.compactTimeFormat.format(viewer.rangeEnd) + ".mp4";

			saveFileDialog.setFile(defaultName);
			}
		else {
			String defaultName = "CH0" + (viewer.backupChannel + 1) + "_";
			defaultName += viewer.compactTimeFormat.format(viewer.rangeStart) + "_to_";
			defaultName += viewer.compactTimeFormat.format(viewer.rangeEnd) + ".mp4";

			saveFileDialog.setFile(defaultName);
			}
			
		saveFileDialog.setVisible(true);

		// FileDialog returns a null file on cancel, so only a confirmed choice sets backupFileName
		// and starts the backup.
		if (saveFileDialog.getFile() != null) {
			viewer.backupFileName = saveFileDialog.getDirectory() + saveFileDialog.getFile();

			viewer.disableSliders();
			viewer.startBackup();
			}
		else {
			viewer.resumePlayback();
			}
	}
}
