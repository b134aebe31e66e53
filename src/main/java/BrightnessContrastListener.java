import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

// This listener is called when the user changes the value of "image adjustments".
class BrightnessContrastListener implements AdjustmentListener
{
    final DvrLiveViewer viewer;

    BrightnessContrastListener(DvrLiveViewer viewer) {
        this.viewer = viewer;
    }

    public void adjustmentValueChanged(AdjustmentEvent adjustmentevent)
    {
        if(viewer.connectStage == 0)
        {
            return;
        }
        // A missing settings channel gets one refresh attempt, then is checked again; still negative
        // means nothing is sent.
        if(viewer.settingsChannel < 0)
        {
            viewer.refreshImageSettings();
        }
        if(viewer.settingsChannel < 0)
        {
            return;
        }
        // Sliders are offset by 45, so slider 45 sends 0 and slider 60 sends 15.
        XDecoder.setBrightness(viewer.settingsChannel, viewer.brightnessSlider.getValue() - 45, 0);
        XDecoder.setContrast(viewer.settingsChannel, viewer.contrastSlider.getValue() - 45, 0);
        XDecoder.setSaturation(viewer.settingsChannel, viewer.saturationSlider.getValue() - 45, 0);
        // Bumped once after all three values are sent.
        viewer.imageSettingsVersion++;
    }
}
