/*
 * Rebuilds the dialog's packed HHmmss timeValue whenever any of the three time choices changes,
 * using each choice's selected index as its value.
 */
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class TimeChoiceListener implements ItemListener {
   final RemotePlaybackDialog dialog;
   
   TimeChoiceListener(RemotePlaybackDialog dialog) {
      this.dialog = dialog;
   }
   
   public void itemStateChanged(ItemEvent ie) {
      // The current timeValue supplies the fallback for any choice with no selection, which
      // reports index -1.
      int hour = dialog.timeValue / 10000;
      int minute = dialog.timeValue % 10000 / 100;
      int second = dialog.timeValue % 100;
      int tmp = dialog.hourChoice.getSelectedIndex();
      if (tmp >= 0) hour = tmp;
      tmp = dialog.minuteChoice.getSelectedIndex();
      if (tmp >= 0) minute = tmp;
      tmp = dialog.secondChoice.getSelectedIndex();
      if (tmp >= 0) second = tmp;
      
      // For example, hour 7, minute 5 and second 30 pack to 70530.
      dialog.timeValue = hour*10000 + minute*100 + second;
   }
}
