import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PlaybackCancelListener implements ActionListener {
   final DvrLiveViewer viewer;
   final RemotePlaybackDialog dialog;
   
   PlaybackCancelListener(RemotePlaybackDialog dialog, DvrLiveViewer viewer) {
      this.dialog = dialog;
      this.viewer = viewer;
   }
   
   public void actionPerformed( ActionEvent event ) {
      // Only state 1 restores the playback speed. Any other state just posts a status. The dialog is hidden, not
      // disposed, so it can be shown again.
      if (dialog.viewer.playbackState == 1) {
	 dialog.viewer.restorePlaybackSpeed(1);
      } else {
	 dialog.viewer.postStatus(DvrLiveViewer.EVENT_LIVE_VIEW, "Playback canceled, back to live view...");
      }
      dialog.setVisible( false );
   }
}
