import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JumpForward10MinAction implements ActionListener {
   
	final DvrLiveViewer viewer;
   
	JumpForward10MinAction(DvrLiveViewer viewer) {
		this.viewer = viewer;
	}
   
	public void actionPerformed(ActionEvent e) {
		// Offset is in seconds: 600 seconds is ten minutes.
		viewer.setSeekSeconds(600);
		}
}
