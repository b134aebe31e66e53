/*
 * Passes 60 seconds to the viewer's setSeekSeconds on any action; the event itself is ignored.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Play1MinAgoAction implements ActionListener {
   
	final DvrLiveViewer viewer;
   
	Play1MinAgoAction(DvrLiveViewer viewer) {
		this.viewer = viewer;
	}
   
	public void actionPerformed(ActionEvent e) {
		viewer.setSeekSeconds(60);
		}
}
