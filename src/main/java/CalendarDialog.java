/*
 * Modal calendar picker opened from the playback dialog's date button. It stores the given date
 * into the owner's packed dateValue, shows a CalendarPanel with the viewer's recorded days, and
 * wires OK and Cancel listeners. OK writes the chosen key back to the owner and relabels the
 * owner's date button.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Panel;

class CalendarDialog extends Dialog {
   final RemotePlaybackDialog owner;
   
   public CalendarDialog( RemotePlaybackDialog owner, int year, int month,
	 int day, Frame parent ) {
      super( parent, "Calendar..", true );
      this.owner = owner;
      // Month arrives zero-based, so it is raised by one before packing: month index 2 with day 9
      // adds 309 to year*10000. A dateValue of 0, unpacked by DateButtonListener as year 0, month
      // -1, day 0, packs back to 0.
      owner.dateValue = year * 10000 + (month+1)*100 + day;

      setLayout( new BorderLayout() );

      CalendarPanel calendar;
      // A zero year selects the CalendarPanel constructor that takes no starting date.
      if (year == 0) calendar = new CalendarPanel(owner.viewer.recordedDays);
      else calendar = new CalendarPanel( year, month, day, owner.viewer.recordedDays );
      add( "Center", calendar );
      
      Panel buttonPanel = new Panel();
      Button button;
      buttonPanel.add(button = new Button("OK"));

      button.addActionListener(new CalendarOkListener(this, owner, calendar));

      buttonPanel.add(button = new Button("Cancel"));
      button.addActionListener(new CalendarCancelListener(this, owner));
      
      add( "South", buttonPanel );
      
      setAlwaysOnTop(true);
      // pack sizes the dialog to the panel and the buttons added above, before it is centred.
      pack();
      // Centring runs after pack so it uses the final size.
      owner.viewer.centerWindow( this, parent );
      addWindowListener(new CalendarWindowListener(this, owner));
   } // public CalendarDialog( ...
}
