/*
 * Modal dialog for choosing a remote playback date and time. The constructor seeds the packed
 * dateValue and timeValue from the viewer's last shown frame, or from its latest recorded time,
 * and moves the viewer's time slider and label to match. It then lays out the record range, a date
 * button and hour/minute/second choices. The calendar listeners update dateValue,
 * TimeChoiceListener rebuilds timeValue from the choices, and the Play listener reads both to
 * start playback.
 */
import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ItemListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

class RemotePlaybackDialog extends Dialog {
   Choice hourChoice, minuteChoice, secondChoice;
   
   int dateValue = 0, timeValue = 0; // yyyyMMdd and HHmmss packed into ints.
   
   /**
    * One listener instance is shared by all three time choices.
    */
   ItemListener timeListener = new TimeChoiceListener(this);

   final DvrLiveViewer viewer;
   
   Button dateButton; // Shows date and pops up a calendar.
   
   public RemotePlaybackDialog( DvrLiveViewer container, Frame parent ) {
      super( parent, "Remote Playback", true );

      this.viewer = container;

      Label timeRangeEarliest = new Label(container.dateTimeFormat.format(container.earliestRecordTime));
      Label timeRangeLatest = new Label(container.dateTimeFormat.format(container.latestRecordTime));
      SimpleDateFormat dateFormat = new SimpleDateFormat(" yyyy/MM/dd ");
      Calendar calendar = GregorianCalendar.getInstance();
      // With no frame shown yet, the start time is the latest record time with seconds dropped:
      // 13:45 gives timeValue 134500 and slider position 49500 seconds.
      if (container.lastFrameTime == null) {
	 dateButton = new Button(dateFormat.format(container.latestRecordTime));
	 calendar.setTime(container.latestRecordTime);
	 timeValue = calendar.get(Calendar.HOUR_OF_DAY) *10000
	      + calendar.get(Calendar.MINUTE) *100;
	 container.timeSlider.setValue(calendar.get(Calendar.HOUR_OF_DAY)*3600 +
	       calendar.get(Calendar.MINUTE)*60);
	 container.timeSliderLabel.setText(container.minuteDashFormat.format(container.latestRecordTime));
      } else {
	 dateButton = new Button(dateFormat.format(container.lastFrameTime));
	 calendar.setTime(container.lastFrameTime);
	 // From the last frame the seconds are kept: 13:45:30 gives timeValue 134530 and slider
	 // position 49530.
	 timeValue = calendar.get(Calendar.HOUR_OF_DAY) *10000
	       + calendar.get(Calendar.MINUTE) *100 +
	       calendar.get(Calendar.SECOND);
	 container.timeSlider.setValue(calendar.get(Calendar.HOUR_OF_DAY)*3600 +
	       calendar.get(Calendar.MINUTE)*60 +
	       calendar.get(Calendar.SECOND));
	 container.timeSliderLabel.setText(container.timeDashFormat.format(container.lastFrameTime));
      }
      // The date comes from whichever time the calendar was set to above; Calendar.MONTH is
      // zero-based, so one is added before packing.
      dateValue = calendar.get(Calendar.YEAR) *10000 +
	    (calendar.get(Calendar.MONTH) + 1) *100 +
	    calendar.get(Calendar.DAY_OF_MONTH);

      // A grid of five rows: earliest, latest, date, time, and then the Play/Cancel panel.
      GridBagConstraints gc = new GridBagConstraints();

      setLayout(new GridBagLayout());

      // Row labels get a lower horizontal weight than the fields, so extra width goes mostly to
      // the fields.
      gc.weightx = 0.2;
      gc.weighty = 1.0;

      gc.gridx = 0;
      gc.gridy = 0;
      gc.gridwidth = 1;
      gc.fill = GridBagConstraints.NONE;
      add( new Label("Earliest data:"), gc );
      gc.weightx = 1.0;
      gc.gridx = GridBagConstraints.RELATIVE;
      gc.gridwidth = GridBagConstraints.REMAINDER;
      gc.fill = GridBagConstraints.HORIZONTAL;
      add( timeRangeEarliest, gc );

      gc.weightx = 0.2;
      gc.gridx = 0;
      gc.gridy = 1;
      gc.gridwidth = 1;
      gc.fill = GridBagConstraints.NONE;
      add( new Label("Latest data:"), gc );
      gc.weightx = 1.0;
      gc.gridx = GridBagConstraints.RELATIVE;
      gc.gridwidth = GridBagConstraints.REMAINDER;
      gc.fill = GridBagConstraints.HORIZONTAL;
      add( timeRangeLatest, gc );
      
      gc.weightx = 0.2;
      gc.gridx = 0;
      gc.gridy = 2;
      gc.gridwidth = 1;
      gc.fill = GridBagConstraints.NONE;
      add( new Label("Select date: "), gc );
      gc.weightx = 1.0;
      gc.gridx = GridBagConstraints.RELATIVE;
      gc.fill = GridBagConstraints.NONE;
      // The date button is anchored west; the anchor is reset to centre afterwards so the later
      // rows are centred.
      gc.anchor = GridBagConstraints.WEST;
      gc.gridwidth = GridBagConstraints.REMAINDER;

      add(dateButton, gc);
      gc.anchor = GridBagConstraints.CENTER;

      gc.weightx = 0.2;
      gc.gridx = 0;
      gc.gridy = 3;
      gc.gridwidth = 1;
      gc.fill = GridBagConstraints.NONE;
      add( new Label("Select time: "), gc );
      gc.gridx = GridBagConstraints.RELATIVE;
      gc.gridwidth = 1;
      add( hourChoice = new Choice(), gc );
      add( minuteChoice = new Choice(), gc );
      gc.gridwidth = GridBagConstraints.REMAINDER;
      add(secondChoice = new Choice(), gc);
      // Item index equals the value shown, and TimeChoiceListener depends on that to read hours,
      // minutes and seconds by index.
      for (int ii = 0; ii < 24; ++ii) hourChoice.addItem(Integer.toString(ii));
      hourChoice.select(calendar.get(Calendar.HOUR_OF_DAY));
      for (int ii = 0; ii < 60; ++ii) {
	 minuteChoice.addItem(Integer.toString(ii));
	 secondChoice.addItem(Integer.toString(ii));
      }
      // Programmatic select calls on a Choice post no item events, so the selections below leave
      // timeValue as computed above.
      hourChoice.addItemListener(timeListener);
      minuteChoice.addItemListener(timeListener);
      secondChoice.addItemListener(timeListener);
      minuteChoice.select(calendar.get(Calendar.MINUTE));
      // The seconds come from timeValue, which is 0 in the branch that starts from the latest
      // record time.
      secondChoice.select(timeValue % 100);

      Panel buttonPanel = new Panel( new GridLayout(1,2) );
      Button okButton = new Button( "Play" );
      Button cancelButton = new Button( "Cancel" );
      buttonPanel.add( okButton );
      buttonPanel.add( cancelButton );
      gc.gridx = 0;
      gc.gridy = 4;
      gc.gridwidth = GridBagConstraints.REMAINDER;
      add( buttonPanel, gc);

      // A fixed size is set before centring, so centerWindow works with the final dimensions.
      setSize(360, 200);
      container.centerWindow(this, parent );

      // Listener list
      dateButton.addActionListener(new DateButtonListener(this, container,
	    parent));

      okButton.addActionListener( new PlaybackOkListener(this, container) );

      cancelButton.addActionListener( new PlaybackCancelListener(this, container) );
      setAlwaysOnTop(true);
   }
}
