/*
 * Passes 600 seconds (10 × 60) to the viewer's setSeekSeconds on any action, ignoring the event.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Play10MinAgoAction implements ActionListener {
   
	final DvrLiveViewer viewer;
   
	Play10MinAgoAction(DvrLiveViewer viewer) {
		this.viewer = viewer;
	}
   
	public void actionPerformed(ActionEvent e) {
		viewer.setSeekSeconds(600);
		}
}
