import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StepForward10MinAction implements ActionListener {
   
	final DvrLiveViewer viewer;
   
	StepForward10MinAction(DvrLiveViewer viewer) {
		this.viewer = viewer;
	}
   
	public void actionPerformed(ActionEvent e) {
		// A negative step back moves forward by 600 seconds, ten minutes.
		viewer.jumpBackSeconds(-600);
		}
}
