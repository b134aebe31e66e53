/*
 * Turns button commands into viewer pan-tilt calls. Up, down, left and right, matched ignoring
 * case, send codes 2 to 5 with the speed slider's value.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DirectionCommandActionListener implements ActionListener
{
    final DvrLiveViewer viewer;

    DirectionCommandActionListener(DvrLiveViewer viewer) {
        this.viewer = viewer;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        String s = actionevent.getActionCommand();
        if(s.equalsIgnoreCase("up"))
        {
            viewer.controlPtz(2, viewer.ptzSpeedSlider.getValue(), 0);
        } else
        if(s.equalsIgnoreCase("down"))
        {
            viewer.controlPtz(3, viewer.ptzSpeedSlider.getValue(), 0);
        } else
        if(s.equalsIgnoreCase("left"))
        {
            viewer.controlPtz(4, viewer.ptzSpeedSlider.getValue(), 0);
        } else
        if(s.equalsIgnoreCase("right"))
        {
            viewer.controlPtz(5, viewer.ptzSpeedSlider.getValue(), 0);
        } else
        {
            // Any other command sends code 1 with zero speed, the same call PtzStopMouseAdapter
            // makes on a mouse press.
            viewer.controlPtz(1, 0, 0);
        }
    }
}
