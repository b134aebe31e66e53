/*
 * Closes the calendar dialog without changing the playback dialog's date, which is left as
 * CalendarDialog set it on opening.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CalendarCancelListener implements ActionListener {
   final RemotePlaybackDialog dialog;
   final CalendarDialog calendarDialog;
   
   CalendarCancelListener(CalendarDialog calendarDialog,
	 RemotePlaybackDialog dialog) {
      this.calendarDialog = calendarDialog;
      this.dialog = dialog;
   }
   
   public void actionPerformed( ActionEvent event ) {
      // Disposing releases the modal dialog, so the setVisible call that opened it returns.
      calendarDialog.dispose();
   }
}
