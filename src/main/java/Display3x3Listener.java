/*
 * Outside grid mode 2, switches the viewer to layout 2 with channel 0 pending and no focus; in
 * grid mode 2 it only refocuses channel 0.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** 3x3 Button Listener Class **/
class Display3x3Listener implements ActionListener {
	final DvrLiveViewer app;
	
	/** Constructor **/
	Display3x3Listener(DvrLiveViewer liveViewer){
		app = liveViewer;
	}
	
	/** Click Event **/
	@Override
	public void actionPerformed(ActionEvent e) {
		// A negative play state ignores the click.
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
