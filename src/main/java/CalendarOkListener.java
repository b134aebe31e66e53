/*
 * Copies the calendar's selected date key into the playback dialog, then shows it on the date
 * button as year/month/day and closes the calendar.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CalendarOkListener implements ActionListener {
   final RemotePlaybackDialog dialog;
   final CalendarPanel calendar;
   final CalendarDialog calendarDialog;
   
   CalendarOkListener(CalendarDialog calendarDialog, RemotePlaybackDialog dialog, 
	 CalendarPanel calendar) {
      this.calendarDialog = calendarDialog;
      this.dialog = dialog;
      this.calendar = calendar;
   }
   
   public void actionPerformed( ActionEvent event ) {
      calendarDialog.owner.dateValue = calendar.getDateKey();

      // Decoding assumes getDateKey uses the same yyyyMMdd packing. The parts are not zero-padded,
      // so month 3 and day 7 render as ".../3/7".
      String dateLabel = ""+ calendarDialog.owner.dateValue/10000 + 
	    "/" + calendarDialog.owner.dateValue%10000/100 + 
	    "/" + calendarDialog.owner.dateValue%100 ;
         
      calendarDialog.owner.dateButton.setLabel(dateLabel);
      calendarDialog.dispose();
   }
}
