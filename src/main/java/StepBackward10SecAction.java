import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StepBackward10SecAction implements ActionListener {
   
	final DvrLiveViewer viewer;
   
	StepBackward10SecAction(DvrLiveViewer viewer) {
		this.viewer = viewer;
	}
   
	public void actionPerformed(ActionEvent e) {
		// Step is in seconds; positive values move playback back.
		viewer.jumpBackSeconds(10);
		}
}
