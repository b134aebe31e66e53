/*
 * Passes 3600 seconds (60 × 60, one hour) to the viewer's setSeekSeconds on any action, ignoring
 * the event.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Play1HourAgoAction implements ActionListener {
   
	final DvrLiveViewer viewer;
   
	Play1HourAgoAction(DvrLiveViewer viewer) {
		this.viewer = viewer;
	}
   
	public void actionPerformed(ActionEvent e) {
		viewer.setSeekSeconds(3600);
		}
}
