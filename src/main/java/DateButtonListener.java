/*
 * Opens the calendar dialog when the date button is pressed, starting it at the date currently
 * packed in the playback dialog.
 */
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DateButtonListener implements ActionListener {
   final DvrLiveViewer viewer;
   final Frame parent;
   final RemotePlaybackDialog dialog;
   
   DateButtonListener(RemotePlaybackDialog dialog, DvrLiveViewer viewer,
	      Frame parent) {
      this.dialog = dialog;
      this.viewer = viewer;
      this.parent = parent;
   }
   
   public void actionPerformed( ActionEvent event ) {
      // Splits yyyyMMdd into year, zero-based month and day; CalendarDialog adds the month offset
      // back.
      CalendarDialog calendarDialog =
	    new CalendarDialog(dialog,
		  dialog.dateValue/10000,
		  dialog.dateValue%10000/100 - 1,
		  dialog.dateValue%100,
		  parent);
      // The dialog is modal, so this call blocks until it is closed.
      calendarDialog.setVisible(true);
   }
}
