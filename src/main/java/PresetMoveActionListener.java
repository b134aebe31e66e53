/*
 * Calls controlPtz with code 26 for the entry chosen in presetChoice, and does nothing while
 * nothing is chosen.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PresetMoveActionListener implements ActionListener
{
    final DvrLiveViewer viewer;

    PresetMoveActionListener(DvrLiveViewer viewer) {
        this.viewer = viewer;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        int i = viewer.presetChoice.getSelectedIndex();
        if(i >= 0)
        {
            // Entries count from 1 here, so choice index 0 goes out as 1.
            viewer.controlPtz(26, 0, i + 1);
        }
    }
}
