import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Playback Button Listener Class **/
class DvrStopListener implements ActionListener {
	final DvrLiveViewer app;
	
	/** Constructor **/
	DvrStopListener(DvrLiveViewer liveViewer){
		app = liveViewer;
	}
	
	/** Click Event **/
	@Override
	public void actionPerformed(ActionEvent e) {
		if(app.playbackState <= 0)
			return;
		
		app.startPlaybackFast();
		app.showPlaybackStatus();
	}
}
