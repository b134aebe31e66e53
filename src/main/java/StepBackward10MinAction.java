import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StepBackward10MinAction implements ActionListener {
   
	final DvrLiveViewer viewer;
   
	StepBackward10MinAction(DvrLiveViewer viewer) {
		this.viewer = viewer;
	}
   
	public void actionPerformed(ActionEvent e) {
		// A negative step moves backward by 600 seconds, ten minutes.
		viewer.stepPlayback(-600);
		}
}
