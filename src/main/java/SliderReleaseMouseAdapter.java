import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SliderReleaseMouseAdapter extends MouseAdapter
{
    final DvrLiveViewer viewer;

    SliderReleaseMouseAdapter(DvrLiveViewer viewer) {
        this.viewer = viewer;
    }

    // This function is called when the user releases a mouse button.
    public void mouseReleased(MouseEvent mouseevent)
    {
        // Only while sliderState is 1 is the final slider value re-announced.
        if(viewer.sliderState == 1)
        {
            // Event ids are ADJUSTMENT_VALUE_CHANGED and TRACK, with isAdjusting false, carrying
            // the value where the mouse was released.
            AdjustmentEvent adjustmentevent = new AdjustmentEvent(viewer.timeSlider, 601, 5, viewer.timeSlider.getValue(), false);
            AdjustmentListener aadjustmentlistener[] = viewer.timeSlider.getAdjustmentListeners();
            // Listeners are called directly on this thread, in the order the slider returns them.
            for(int i = 0; i < aadjustmentlistener.length; i++)
            {
                aadjustmentlistener[i].adjustmentValueChanged(adjustmentevent);
            }

        }
    }
}
