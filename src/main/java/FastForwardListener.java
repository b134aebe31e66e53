/*
 * Fast-forward button: when playbackState is positive, asks the viewer to fast-forward and then
 * redraw its playback status.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Playback Button Listener Class **/
class FastForwardListener implements ActionListener {
	final DvrLiveViewer app;
	
	/** Constructor **/
	FastForwardListener(DvrLiveViewer liveViewer){
		app = liveViewer;
	}
	
	/** Click Event **/
	@Override
	public void actionPerformed(ActionEvent e){
		// Zero or negative state ignores the click.
		if(app.playbackState <= 0)
			return;
		
		app.fastForward();
		app.showPlaybackStatus();
	}
}
