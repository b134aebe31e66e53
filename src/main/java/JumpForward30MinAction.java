import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JumpForward30MinAction implements ActionListener {
   
	final DvrLiveViewer viewer;
   
	JumpForward30MinAction(DvrLiveViewer viewer) {
		this.viewer = viewer;
	}
   
	public void actionPerformed(ActionEvent e) {
		// Offset is in seconds: 1800 seconds is thirty minutes.
		viewer.setSeekSeconds(1800);
		}
}
