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
		
		// A positive state clears the whole selection; a negative state only sets rangeMode to 1.
		if(viewer.playbackState > 0) {
			viewer.rangeStart = null;
			viewer.rangeEnd = null;
			viewer.backupFileName = null;
			viewer.rangeLength = 0;
			viewer.rangeMode = 0;
			viewer.selectedChannel = -1;
			viewer.rangeIndex = 0;
			viewer.rangeStamp = 0;
			}
		else {
			viewer.rangeMode = 1;
			}
			
	}
}
