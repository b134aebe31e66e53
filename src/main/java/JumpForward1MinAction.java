import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JumpForward1MinAction implements ActionListener {
   
	final DvrLiveViewer viewer;
   
	JumpForward1MinAction(DvrLiveViewer viewer) {
		this.viewer = viewer;
	}
   
	public void actionPerformed(ActionEvent e) {
		// Offset is in seconds: 60 seconds is one minute.
		viewer.setSeekSeconds(60);
		}
}
