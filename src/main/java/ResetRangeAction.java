import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResetRangeAction implements ActionListener {
   
	final DvrLiveViewer viewer;
   
	ResetRangeAction(DvrLiveViewer viewer) {
		this.viewer = viewer;
	}
   
	public void actionPerformed(ActionEvent e) {

		// State zero ignores the reset.
		if(viewer.playbackState == 0) {
			return;
			}
		
		// A positive state clears the whole selection; a negative state only sets backupPhase to 1.
		if(viewer.playbackState > 0) {
			viewer.rangeStart = null;
			viewer.rangeEnd = null;
			viewer.backupFileName = null;
			viewer.backupTotal = 0;
			viewer.backupPhase = 0;
			viewer.backupChannel = -1;
			viewer.spinnerIndex = 0;
			viewer.spinnerTime = 0;
			}
		else {
			viewer.backupPhase = 1;
			}
			
	}
}
