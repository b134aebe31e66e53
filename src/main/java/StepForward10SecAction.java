import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StepForward10SecAction implements ActionListener {
   
	final DvrLiveViewer viewer;
   
	StepForward10SecAction(DvrLiveViewer viewer) {
		this.viewer = viewer;
	}
   
	public void actionPerformed(ActionEvent e) {
		// A negative step back moves playback forward by ten seconds.
		viewer.jumpBackSeconds(-10);
		}
}
