import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class YearChoiceListener
    implements ItemListener
{
	final CalendarPanel owner;
	
	YearChoiceListener(CalendarPanel calendarpanel) {
		owner=calendarpanel;
	}

	// Shows the year picked in the year choice.
	public void itemStateChanged(ItemEvent itemevent)
	{
		// Year is parsed from the selected item text; month and day are kept.
		// The year is parsed from the item text, so every year item must be numeric.
		if (owner.yearChoice.getSelectedIndex() >= 0)
			owner.setDateAndRefresh(Integer.parseInt(owner.yearChoice.getSelectedItem()), owner.month, owner.day);
	}
}
