import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StepBackward10MinAction implements ActionListener {
   
	final DvrLiveViewer viewer;
   
	StepBackward10MinAction(DvrLiveViewer viewer) {
		this.viewer = viewer;
	}
   
	public void actionPerformed(ActionEvent e) {
		// Step is in seconds: 600 moves back ten minutes.
		viewer.jumpBackSeconds(600);
		}
}
