/*
 * Calls the viewer's forward and then refreshes playback status so the display matches; a play
 * state of zero or below ignores the click.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Playback Button Listener Class **/
class ForwardListener implements ActionListener {
	final DvrLiveViewer app;
	
	/** Constructor **/
	ForwardListener(DvrLiveViewer liveViewer){
		app = liveViewer;
	}
	
	/** Click Event **/
	@Override
	public void actionPerformed(ActionEvent e) {
		if(app.playbackState <= 0)
			return;
		
		app.forward();
		app.showPlaybackStatus();
	}
}
