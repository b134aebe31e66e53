import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PipMenuListener implements ActionListener
{
    final DvrLiveViewer viewer;

    PipMenuListener(DvrLiveViewer viewer) {
        this.viewer = viewer;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        // "off" sets the next picture-in-picture channel to -1.
        if(actionevent.getActionCommand().equalsIgnoreCase("off"))
        {
            viewer.nextSecondChannel = -1;
        } else
        if(actionevent.getActionCommand().equalsIgnoreCase("toggle"))
        {
            // "toggle" acts only when a picture-in-picture channel is shown: it focuses that channel and
            // shows the one focused now in the picture.
            if(viewer.secondChannel >= 0)
            {
                viewer.nextFocusChannel = viewer.secondChannel;
                viewer.nextSecondChannel = viewer.focusChannel;
            }
        } else
        {
            // Any other command must be a decimal integer; Integer.parseInt throws
            // NumberFormatException otherwise.
            viewer.nextSecondChannel = Integer.parseInt(actionevent.getActionCommand());
        }
    }
}
