import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StepBackward10SecAction implements ActionListener {
   
	final DvrLiveViewer viewer;
   
	StepBackward10SecAction(DvrLiveViewer viewer) {
		this.viewer = viewer;
	}
   
	public void actionPerformed(ActionEvent e) {
		// A negative step moves playback backward by ten seconds.
		viewer.stepPlayback(-10);
		}
}
