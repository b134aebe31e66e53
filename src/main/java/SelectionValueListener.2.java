import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SelectionValueListener implements ItemListener {
    final CalendarPanel owner;

    SelectionValueListener(CalendarPanel owner) {
        this.owner = owner;
    }

    @Override
    public void itemStateChanged(ItemEvent itemEvent) {
        if (owner.yearChoice.getSelectedIndex() >= 0) {
            // The year is parsed from the item text, so every year item must be numeric.
            owner.year = Integer.parseInt(owner.yearChoice.getSelectedItem().toString());
            owner.refreshDays();
        }
    }
}
