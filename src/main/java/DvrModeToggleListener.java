import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Mode Toggle Button Listener Class **/
class DvrModeToggleListener implements ActionListener {
	final DvrLiveViewer app;
	
	/** Constructor **/
	DvrModeToggleListener(DvrLiveViewer liveViewer){
		app = liveViewer;
	}
	
	/** Click Event **/
	@Override
	public void actionPerformed(ActionEvent e) {
		if(app.playbackState < 0)
			return;
		
		if(app.gridMode != 2) {
			app.resetPtzSpeed();
			
			app.layoutMode = 2;
			app.pendingChannel = 0;
			app.nextFocusChannel = -1;
		}
		else {
			app.moveFocusChannel(0);
		}
		
	}
}
