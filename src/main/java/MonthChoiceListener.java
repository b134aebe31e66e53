import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class MonthChoiceListener
    implements ItemListener
{
	final CalendarPanel owner;
	
	MonthChoiceListener(CalendarPanel calendarpanel)
	{
		owner=calendarpanel;
	}

	// Shows the month picked in the month choice.
	public void itemStateChanged(ItemEvent itemevent)
	{
		// Choice index matches the zero-based month because months were added in order; year and
		// day are kept.
		// Index -1 means nothing is selected, and the month is then left unchanged.
		if (owner.monthChoice.getSelectedIndex() >= 0)
			owner.setDateAndRefresh(owner.year, owner.monthChoice.getSelectedIndex(), owner.day);
	}
}
