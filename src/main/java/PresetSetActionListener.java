/*
 * Calls controlPtz with code 24 for the entry chosen in presetChoice, and does nothing while
 * nothing is chosen.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PresetSetActionListener implements ActionListener
{
    final DvrLiveViewer viewer;

    PresetSetActionListener(DvrLiveViewer viewer)
    {
        this.viewer = viewer;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        int i = viewer.presetChoice.getSelectedIndex();
        if(i >= 0)
        {
            // Entries count from 1 here, so choice index 2 goes out as 3.
            viewer.controlPtz(24, 0, i + 1);
        }
    }
}
