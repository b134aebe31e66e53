import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PlaybackOkListener implements ActionListener {
   final DvrLiveViewer viewer;
   final RemotePlaybackDialog dialog;
   
   PlaybackOkListener(RemotePlaybackDialog dialog, DvrLiveViewer viewer) {
      this.dialog= dialog;
      this.viewer = viewer;
   }
   
   public void actionPerformed( ActionEvent event ) {
      // In state 2, the mode is set to forward before the state changes. Its speed depends on whether
      // speedDirection is 0.
      if (dialog.viewer.playbackState == 2) {
	 dialog.viewer.setMode(16,
	       (dialog.viewer.speedDirection != 0)? 0: 1);
      }
      dialog.viewer.playbackState = 1;
      // The start time is built from the packed date and time as they stand at the moment of the
      // click.
      dialog.viewer.jumpDate = RecordChunk.parseDateTime(dialog.dateValue, dialog.timeValue);
      dialog.viewer.startPlayback();
      dialog.setVisible( false );
   }
}
