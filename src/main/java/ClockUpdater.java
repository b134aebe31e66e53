/*
 * Refreshes the viewer's clock labels, and during playback its time slider, from the viewer's
 * frame timestamps. run() reads shared viewer fields and writes to the viewer's label and slider
 * components.
 */
import java.util.Date;

/**
 * Update the clock display
 */
class ClockUpdater implements Runnable {
    final DvrLiveViewer viewer;

    ClockUpdater(DvrLiveViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public void run() {
        Date displayDate = null;
        // A positive playbackState shows the last frame's time. Zero or negative shows the first
        // frame's time and leaves the slider alone.
        if (viewer.playbackState > 0) {
            displayDate = viewer.lastFrameTime;
            // The slider is not moved while sliderState is non-zero.
            if (displayDate != null && viewer.sliderState == 0) {
                // Set the time slider to the seconds of the day
                int timeValue = Integer.parseInt(viewer.compactTimeFormat.format(displayDate));
                // The time is split as HHMMSS digits into seconds of the day, for example 134507
                // gives 13*3600 + 45*60 + 7 = 49507.
                viewer.timeSlider.setValue((timeValue / 10000) * 3600 + ((timeValue % 10000) / 100) * 60 + (timeValue % 100));
                viewer.timeSliderLabel.setText(viewer.timeLabelFormat.format(displayDate));
            }
        }
        else {
            displayDate = viewer.firstFrameTime;
        }
        if (displayDate != null) {
            String timeStamp = viewer.dateTimeFormat.format(displayDate);
            viewer.timeDisplayLabel.setText(timeStamp);
            viewer.timeDisplayColorLabel.setText(timeStamp);
            timeStamp = viewer.dateLabelFormat.format(displayDate);
            viewer.dateOnlyColorLabel.setText(timeStamp);
            timeStamp = viewer.timeLabelFormat.format(displayDate);
            viewer.timeOnlyColorLabel.setText(timeStamp);
        }
    }

}
