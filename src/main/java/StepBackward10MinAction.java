import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StepBackward10MinAction implements ActionListener {
   
	final DvrLiveViewer viewer;
   
	StepBackward10MinAction(DvrLiveViewer viewer) {
		this.viewer = viewer;
	}
   
	public void actionPerformed(ActionEvent e) {
		// A negative step back moves forward by 600 seconds, ten minutes.
		viewer.jumpBackSeconds(-600);
		}
}
