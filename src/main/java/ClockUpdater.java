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
        if (viewer.mPlayState > 0) {
            displayDate = viewer.lastFrameTime;
            // The slider is not moved while sliderDragging is non-zero.
            if (displayDate != null && viewer.sliderDragging == 0) {
                // Set the time slider to the seconds of the day
                int timeValue = Integer.parseInt(viewer.timeOfDayFormat.format(displayDate));
                viewer.timeSlider.setValue((timeValue / 10000) * 3600 + ((timeValue % 10000) / 100) * 60 + (timeValue % 100));
                viewer.timeSliderLabel.setText(viewer.timeLabelFormat.format(displayDate));
            }
        }
        else {
            // In play state 0 or below, the first frame time is shown instead.
            displayDate = viewer.firstFrameTime;
        }
        if (displayDate != null) {
            String timeStamp = viewer.dateFormat.format(displayDate);
            viewer.timeDisplayLabel.setText(timeStamp);
            viewer.dateCanvas.setText(timeStamp);
            timeStamp = viewer.yearFormat.format(displayDate);
            viewer.yearCanvas.setText(timeStamp);
            timeStamp = viewer.monthFormat.format(displayDate);
            viewer.monthCanvas.setText(timeStamp);
        }
    }

}
