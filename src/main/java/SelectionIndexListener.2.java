import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SelectionIndexListener implements ItemListener {
    final CalendarPanel owner;

    SelectionIndexListener(CalendarPanel owner) {
        this.owner = owner;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        int selectedValue = owner.monthChoice.getSelectedIndex();
        // Index -1 means nothing is selected, and the month is then left unchanged.
        if (selectedValue >= 0) {
            owner.month = selectedValue;
            owner.refreshDays();
        }
    }
}
