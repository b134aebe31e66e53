import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StepBackward1MinAction implements ActionListener {
   
	final DvrLiveViewer viewer;
   
	StepBackward1MinAction(DvrLiveViewer viewer) {
		this.viewer = viewer;
	}
   
	public void actionPerformed(ActionEvent e) {
		// Step is in seconds: 60 moves back one minute.
		viewer.jumpBackSeconds(60);
		}
}
