import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StepForward1MinAction implements ActionListener {
   
	final DvrLiveViewer viewer;
   
	StepForward1MinAction(DvrLiveViewer viewer) {
		this.viewer = viewer;
	}
   
	public void actionPerformed(ActionEvent e) {
		// A negative step back moves playback forward by sixty seconds.
		viewer.jumpBackSeconds(-60);
		}
}
