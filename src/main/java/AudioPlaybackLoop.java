/**
 * Plays queued audio while viewer.running stays true. When audioOn is positive, it removes the
 * oldest chunk from audioQueue and passes it to writeAudioTrack. It then sleeps 32 ms minus that
 * call's return value, floored at zero; a return of 20 gives a 12 ms sleep. When audio is off it
 * polls every 500 ms. Exceptions are logged and the loop carries on, and the queue is emptied once
 * running turns false.
 */
class AudioPlaybackLoop implements Runnable {
   
	final DvrLiveViewer viewer;
   
	AudioPlaybackLoop(DvrLiveViewer viewer) {
		this.viewer = viewer;
	}
   
	public void run() {
		long wait;
		
		while (viewer.running) {
			try {				
				if(viewer.audioOn > 0) {
					wait = 32;

					if(viewer.audioQueue.isEmpty() == false) {
											
						RecordChunk chunk = (RecordChunk) viewer.audioQueue.remove(0);
												
						wait -= viewer.writeAudioTrack(chunk);
						
						if(wait < 0) {
							wait = 0;
							}
						}
										
					Thread.sleep(wait);
					}
				else {
					// Idles while audio is off.
					Thread.sleep(500);
					}
					
			} catch (Exception e) {
				DebugLog.logException("Audio RunLoop", e);
			}
		}
		
		viewer.audioQueue.removeAllElements();
	}
}
