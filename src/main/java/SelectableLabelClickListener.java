/*
 * On a click on a non-empty label, moves the owner calendar's selection to that label and stores
 * its text, parsed as an integer, as selectedDay.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SelectableLabelClickListener extends MouseAdapter {
    final CalendarPanel owner;
    final SelectableLabel label;

    SelectableLabelClickListener(SelectableLabel label, CalendarPanel owner) {
        this.label = label;
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent mouseEvent) {
        // Empty cells ignore clicks. The old selection is cleared first, so only one cell shows
        // the border.
        if (label.text.length() > 0) {
            if (label.owner.selectedCell != null)
                label.owner.selectedCell.setSelected(false);
            label.setSelected(true);
            label.owner.selectedCell = label;
            label.owner.selectedDay = Integer.parseInt(label.text);
        }
    }
}
