/*
 * Window listener attached to the calendar dialog; windowOpened does nothing and the other
 * WindowAdapter methods keep their empty defaults.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CalendarWindowListener extends WindowAdapter {
   final RemotePlaybackDialog dialog;
   final CalendarDialog calendarDialog;
   
   CalendarWindowListener(CalendarDialog calendarDialog,
	 RemotePlaybackDialog dialog) {
      super();
      this.calendarDialog = calendarDialog;
      this.dialog = dialog;
   }
   
   public void windowOpened(WindowEvent e) {
   }
}
