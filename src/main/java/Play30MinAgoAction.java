/*
 * Passes 1800 seconds (30 × 60) to the viewer's setSeekSeconds on any action; the event itself is
 * ignored.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Play30MinAgoAction implements ActionListener {
   
	final DvrLiveViewer viewer;
   
	Play30MinAgoAction(DvrLiveViewer viewer) {
		this.viewer = viewer;
	}
   
	public void actionPerformed(ActionEvent e) {
		viewer.setSeekSeconds(1800);
		}
}
