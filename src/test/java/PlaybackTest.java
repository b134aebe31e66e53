/*
 * Exercises remote playback from start to finish: searching the recordings, choosing a moment,
 * changing mode and speed, seeking with the time slider and the popup menu, bookmarks, and backing
 * up an A to B range to MP4. The playback helper reads the newest "playback from" line for its
 * start stamp and mode, then waits for frames near that time, and moves checks that frame time
 * runs forwards or backwards. All tests share one viewer in method-name order: a starts playback,
 * the later tests rely on it still running, h goes back to live, and i builds its own harness
 * without recordings.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Choice;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs 16 to 22, with the remote playback dialog and a snapshot during playback **/
@TestMethodOrder(MethodOrderer.MethodName.class)
class PlaybackTest extends ConnectedViewer
{
	/**
	 * A fourteen-digit stamp, used to read and compare start times to the second.
	 */
	static final SimpleDateFormat STAMP = new SimpleDateFormat("yyyyMMddHHmmss");

	static RemotePlaybackDialog search() throws Exception
	{
		// The count is taken first, so the wait passes only on the request that this search sends.
		int lists = h.lines("record list");
		ViewerHarness.click(v.searchButton);
		h.waitFor("record list", lists);
		return (RemotePlaybackDialog)ViewerHarness.window(w -> w instanceof RemotePlaybackDialog);
	}

	static void select(Choice choice, int index) throws Exception
	{
		EventQueue.invokeAndWait(() -> {
			// Choice.select fires no ItemEvent by itself, so the event is dispatched by hand to
			// reach the dialog's listener.
			choice.select(index);
			choice.dispatchEvent(new ItemEvent(choice, ItemEvent.ITEM_STATE_CHANGED, choice.getItem(index), ItemEvent.SELECTED));
		});
	}

	/** Waits for the DVR to be asked for playback, and returns where it starts **/
	static Date playback(int before, String mode) throws Exception
	{
		h.waitFor("playback from", before);
		String line = h.last("playback from");
		assertTrue(line.contains(" mode=" + mode + " "), line);
		// The fourteen characters from index 14 hold the start stamp, in STAMP's format.
		Date from = STAMP.parse(line.substring(14, 28));
		// Frames within a minute of the requested start show that the DVR has jumped there.
		ViewerHarness.waitUntil("frames from there", () -> v.lastFrameTime != null && Math.abs(v.lastFrameTime.getTime() - from.getTime()) < 60000);
		return from;
	}

	static void moves(boolean forward) throws Exception
	{
		// Needs one frame first, then polls until the newest frame time differs from the start by
		// more than a second in the given direction. A paused or stuck stream fails after
		// waitUntil's 30 s.
		ViewerHarness.waitUntil("frames", () -> v.lastFrameTime != null);
		Date start = v.lastFrameTime;
		ViewerHarness.waitUntil("time moves", () -> forward ? v.lastFrameTime.getTime() > start.getTime() + 1000
				: v.lastFrameTime.getTime() < start.getTime() - 1000);
	}

	@Test
	void a_searchShowsTheRecordsAndPlaysTheChosenMoment() throws Exception
	{
		RemotePlaybackDialog dialog = search();
		// The viewer is in playbackState 2 while the dialog is open, and in 1 once playback runs.
		assertEquals(2, v.playbackState);
		List<String> labels = new ArrayList<String>();
		for(Label l : ViewerHarness.components(dialog, Label.class)) {
			labels.add(l.getText());
		}
		// Labels are collected in component order: label 1 shows the first recording and label 3 a
		// time close to now.
		assertEquals(v.dateTimeFormat.format(DvrStandIn.firstRecording()), labels.get(1));
		assertTrue(Math.abs(v.dateTimeFormat.parse(labels.get(3)).getTime() - System.currentTimeMillis()) < 5000);

		// the calendar marks the recorded days of this month
		ViewerHarness.press(dialog, dialog.dateButton.getLabel());
		CalendarDialog calendar = (CalendarDialog)ViewerHarness.window(w -> w instanceof CalendarDialog);
		List<String> marked = new ArrayList<String>();
		for(SelectableLabel cell : ViewerHarness.components(calendar, SelectableLabel.class)) {
			// Recorded days are the cells with background (255, 135, 139) and non-empty text.
			if(cell.getBackground().equals(new Color(255, 135, 139)) && cell.text.length() > 0) {
				marked.add(cell.text);
			}
		}
		List<String> expected = new ArrayList<String>();
		// Expected days are today and the three days before it, oldest first, keeping only those
		// in the current month; on the 2nd, for example, only 1 and 2 remain.
		Calendar day = Calendar.getInstance();
		for(int i = 0; i < 4; i++) {
			if(day.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH)) {
				expected.add(0, "" + day.get(Calendar.DAY_OF_MONTH));
			}
			day.add(Calendar.DAY_OF_MONTH, -1);
		}
		assertEquals(expected, marked);
		ViewerHarness.press(calendar, "OK");

		Calendar hourAgo = Calendar.getInstance();
		hourAgo.add(Calendar.HOUR_OF_DAY, -1);
		// Each choice's index equals its value, so index 7 is minute 7 and index 42 is second 42.
		select(dialog.hourChoice, hourAgo.get(Calendar.HOUR_OF_DAY));
		select(dialog.minuteChoice, 7);
		select(dialog.secondChoice, 42);
		int before = h.lines("playback from");
		ViewerHarness.press(dialog, "Play");
		hourAgo.set(Calendar.MINUTE, 7);
		hourAgo.set(Calendar.SECOND, 42);
		// The start must be an hour ago at :07:42. Mode 10 is the same mode the Forward button
		// sends in test c.
		assertEquals(STAMP.format(hourAgo.getTime()), STAMP.format(playback(before, "10")));
		moves(true);
		assertEquals(1, v.playbackState);
		assertTrue(v.pauseButton.isVisible() && v.timeSlider.isVisible() && v.backToLiveButton.isVisible());
	}

	@Test
	void b_searchDuringPlaybackShowsTheSecondOfTheLatestFrame() throws Exception
	{
		RemotePlaybackDialog dialog = search();
		// timeValue packs HHmmss into one number; for example 143742 gives second 42 from time %
		// 100 and minute 37 from time / 100 % 100.
		int time = dialog.timeValue;
		assertEquals(time % 100, dialog.secondChoice.getSelectedIndex());
		assertEquals(time / 100 % 100, dialog.minuteChoice.getSelectedIndex());
		// The dialog's time must be within 5 of the latest frame's compact time.
		assertTrue(Math.abs(time - Integer.parseInt(v.compactTimeFormat.format(v.lastFrameTime))) < 5);
		ViewerHarness.press(dialog, "Cancel");
		ViewerHarness.waitUntil("dialog closed", () -> !dialog.isShowing());
		assertEquals(1, v.playbackState);
		moves(true);
	}

	static boolean signAt(int x)
	{
		// Row 484 lies near the bottom of the 500-pixel canvas, where the pure green playback sign
		// is drawn.
		return (v.canvasImage.getRGB(x, 484) & 0xFFFFFF) == 0x00FF00;
	}

	@Test
	void c_playbackControlsSendModeAndSpeed() throws Exception
	{
		int before = h.lines("playback from");
		ViewerHarness.click(v.fastForwardButton);
		// Each Fast Forward click raises the speed: the first sends speed 2 and the second speed
		// 3, which the status shows as 4x.
		playback(before, "20");
		assertTrue(h.last("playback from").contains("speed=2"));
		ViewerHarness.click(v.fastForwardButton);
		playback(before + 1, "20");
		assertTrue(h.last("playback from").contains("speed=3"));
		assertEquals("Status: Playback fast forward at 4x", v.statusLabel.getText());
		moves(true);
		ViewerHarness.click(v.fastRewindButton);
		// Fast rewind sends mode 200 and rewind sends mode 100, and in both the frame time runs
		// backwards.
		playback(before + 2, "200");
		moves(false);
		ViewerHarness.click(v.rewindButton);
		playback(before + 3, "100");
		assertEquals("Status: Playback rewind..", v.statusLabel.getText());
		moves(false);
		ViewerHarness.click(v.forwardButton);
		playback(before + 4, "10");
		moves(true);
		// Forward play draws green at x 767 but not at 776, and pause adds green at 776.
		ViewerHarness.waitUntil("forward sign", () -> signAt(767) && !signAt(776));

		ViewerHarness.click(v.pauseButton);
		assertEquals("Status: Playback pause..", v.statusLabel.getText());
		ViewerHarness.waitUntil("pause sign", () -> signAt(776));
		// Lets frames already in flight land before the paused time is taken.
		ViewerHarness.pause(500);
		Date paused = v.lastFrameTime;
		ViewerHarness.pause(1500);
		assertEquals(paused, v.lastFrameTime);
		ViewerHarness.click(v.pauseButton);
		assertEquals("Status: Playback forward..", v.statusLabel.getText());
		moves(true);
	}

	static void slide(int value, int type, boolean adjusting) throws Exception
	{
		// The adjustment type and adjusting flag are passed on, because a block jump seeks at once
		// while a TRACK drag waits for the mouse release.
		EventQueue.invokeAndWait(() -> {
			v.timeSlider.setValue(value);
			v.timeSlider.dispatchEvent(new AdjustmentEvent(v.timeSlider, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, type, value, adjusting));
		});
	}

	@Test
	void d_timeSliderJumpsWithinTheDay() throws Exception
	{
		String day = v.compactDateFormat.format(v.lastFrameTime);
		int before = h.lines("playback from");
		// 3720 s into the day is 01:02:00, joined to the frame's date; a block increment seeks
		// straight away.
		slide(3600 + 120, AdjustmentEvent.BLOCK_INCREMENT, false);
		assertEquals(day + "010200", STAMP.format(playback(before, "10")));
		assertTrue(v.statusLabel.getText().endsWith("[forward by 1 hour...]"));

		// Dragging to 7205 s with adjusting true only sets sliderState 1 and the label to
		// 02:00:05; the seek waits for the release.
		slide(7200 + 5, AdjustmentEvent.TRACK, true);
		assertEquals(1, v.sliderState);
		assertEquals("02:00:05 -", v.timeSliderLabel.getText());
		ViewerHarness.mouse(v.timeSlider, MouseEvent.MOUSE_RELEASED);
		assertEquals(day + "020005", STAMP.format(playback(before + 1, "10")));
		moves(true);
	}

	static void popupChoose(java.awt.MenuItem item) throws Exception
	{
		// Opens the popup over cell 0 and then picks the item.
		h.popup(100, 60);
		ViewerHarness.choose(item);
	}

	@Test
	void e_stepsAndBookmarksLandAtTheirTimes() throws Exception
	{
		int before = h.lines("playback from");
		popupChoose(v.back10SecItem);
		Date from = playback(before, "10");
		// Back 10 s must start earlier than the frame shown before it.
		assertTrue(from.getTime() < v.lastFrameTime.getTime());
		moves(true);
		Date now = v.lastFrameTime;
		popupChoose(v.fwd10MinItem);
		Date to = playback(before + 1, "10");
		// Forward 10 min must land 600000 ms after the frame time read before it, give or take 3
		// s.
		assertTrue(Math.abs(to.getTime() - now.getTime() - 600000) < 3000);

		moves(true);
		// Item 0 of a bookmark menu stores the current frame time in the menu's label, and item 2
		// plays from it.
		popupChoose(v.bookmarkMenus[1].getItem(0));
		Date mark = v.lastFrameTime;
		assertEquals("2. " + v.timeOnlyFormat.format(mark), v.bookmarkMenus[1].getLabel());
		moves(true);
		popupChoose(v.bookmarkMenus[1].getItem(2));
		assertEquals(STAMP.format(mark), STAMP.format(playback(before + 2, "10")));
		// Clearing puts the label back to dashes.
		popupChoose(v.clearBookmarksItem);
		assertEquals("2. --:--:--", v.bookmarkMenus[1].getLabel());
	}

	@Test
	void f_snapshotDuringPlaybackKeepsItsMode() throws Exception
	{
		ViewerHarness.click(v.fastForwardButton);
		ViewerHarness.waitUntil("fast forward", () -> v.playbackMode == DvrLiveViewer.SPEED_FAST_FORWARD);
		// The snapshot must bring playback back in the same mode and at the same speed index.
		int speed = v.speedIndex;
		popupChoose(v.snapshotItem);
		File file = ViewerHarness.save(Files.createTempDirectory("snap").toFile(), "shot.png");
		ViewerHarness.waitUntil("png", () -> file.length() > 0);
		ViewerHarness.waitUntil("fast forward again", () -> v.playbackMode == DvrLiveViewer.SPEED_FAST_FORWARD);
		assertEquals(speed, v.speedIndex);
		moves(true);
		// Forward returns to normal play for the tests that follow.
		ViewerHarness.click(v.forwardButton);
	}

	static double ffprobe(File mp4) throws Exception
	{
		// Runs ffprobe, found on the PATH, and parses the duration in seconds that it prints on
		// one line.
		Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", mp4.getPath()).start();
		return Double.parseDouble(new String(p.getInputStream().readAllBytes()).trim());
	}

	@Test
	void g_backupCopiesTheMarkedChannelFromAToB() throws Exception
	{
		h.doubleClick(300, 180);
		// Focusing channel 5 makes it the channel the backup copies.
		ViewerHarness.waitUntil("camera 6", () -> v.focusChannel == 5);
		ViewerHarness.waitUntil("frames", () -> v.lastFrameTime != null);
		popupChoose(v.setAItem);
		Date a = v.rangeStart;
		assertEquals("Set A: " + v.timeOnlyFormat.format(a), v.setAItem.getLabel());
		ViewerHarness.waitUntil("4 s", () -> v.lastFrameTime.getTime() >= a.getTime() + 4000);
		popupChoose(v.setBItem);
		// The floor of the A to B range in whole seconds.
		long seconds = (v.rangeEnd.getTime() - a.getTime()) / 1000;

		File dir = Files.createTempDirectory("backup").toFile();
		popupChoose(v.copyAbItem);
		File mp4 = ViewerHarness.save(dir, "clip.mp4");
		assertEquals(5, v.backupChannel);
		// backupFileName going back to null marks the end of the backup.
		ViewerHarness.waitUntil("backup done", () -> v.backupFileName == null && mp4.length() > 0);
		double length = ffprobe(mp4);
		// The clip may run up to 2 s longer than the range.
		assertTrue(length >= seconds && length <= seconds + 2, length + " for " + seconds);
		File frame = new File(dir, "frame.png");
		// ffmpeg writes the first frame to a PNG, so its colour at (170, 140) can be checked
		// against camera 5's colour.
		new ProcessBuilder("ffmpeg", "-v", "error", "-i", mp4.getPath(), "-frames:v", "1", frame.getPath()).start().waitFor();
		assertTrue(ViewerHarness.near(ImageIO.read(frame).getRGB(170, 140) & 0xFFFFFF, DvrStandIn.colour(5), 24));

		// Cancel during a backup stops it and leaves no file; B is set ten seconds before A
		popupChoose(v.setAItem);
		Date later = v.rangeStart;
		popupChoose(v.back10SecItem);
		ViewerHarness.waitUntil("10 s back", () -> v.lastFrameTime.getTime() < later.getTime() - 5000);
		popupChoose(v.setBItem);
		popupChoose(v.copyAbItem);
		File cancelled = ViewerHarness.save(dir, "cancelled.mp4");
		// playbackState stays below zero while a backup runs.
		ViewerHarness.waitUntil("backing up", () -> v.playbackState < 0);
		popupChoose(v.cancelItem);
		// Cancel returns to playback state 1, no file must remain, and A is cleared.
		ViewerHarness.waitUntil("back to playback", () -> v.playbackState == 1);
		ViewerHarness.pause(1000);
		assertFalse(cancelled.exists());
		h.popup(100, 60);
		assertEquals("Set A: --:--:--", v.setAItem.getLabel());

		// A file that can't be written ends on the error, not as if saved
		popupChoose(v.setAItem);
		Date c = v.rangeStart;
		ViewerHarness.waitUntil("2 s", () -> v.lastFrameTime.getTime() >= c.getTime() + 2000);
		popupChoose(v.setBItem);
		popupChoose(v.copyAbItem);
		// The subdirectory "missing" is never created, so MP4Box cannot write there.
		ViewerHarness.save(new File(dir, "missing"), "clip.mp4");
		ViewerHarness.waitUntil("backup failed", () -> v.backupFileName == null
				&& v.statusLabel.getText().startsWith("Status: Backup save error: MP4Box could not write"));
	}

	@Test
	void h_backToLivePlayAgoAndEndOfRecordings() throws Exception
	{
		int live = h.lines("live mask");
		ViewerHarness.click(v.backToLiveButton);
		h.waitFor("live mask", live);
		// Back to Live sends a live request, sets playbackState 0 and hides the playback controls.
		assertEquals(0, v.playbackState);
		assertFalse(v.pauseButton.isVisible());

		RemotePlaybackDialog dialog = search();
		ViewerHarness.press(dialog, "Cancel");
		// Cancelling a search started from live video requests live video again.
		h.waitFor("live mask", live + 1);
		assertEquals(0, v.playbackState);

		int before = h.lines("playback from");
		popupChoose(v.play1HourItem);
		Date from = playback(before, "10");
		// Play 1 hour must start within 10 s of now minus 3600000 ms.
		assertTrue(Math.abs(System.currentTimeMillis() - 3600000 - from.getTime()) < 10000);
		ViewerHarness.click(v.backToLiveButton);
		h.waitFor("live mask", live + 2);

		popupChoose(v.play1MinItem);
		from = playback(before + 1, "10");
		assertTrue(Math.abs(System.currentTimeMillis() - 60000 - from.getTime()) < 10000);
		// Four more clicks reach 16x, so a stream that starts one minute back soon reaches its
		// end, and the status reports that.
		for(int i = 0; i < 4; i++) {
			ViewerHarness.click(v.fastForwardButton);
		}
		assertEquals("Status: Playback fast forward at 16x", v.statusLabel.getText());
		ViewerHarness.waitUntil("end", () -> v.statusLabel.getText().equals("Status: Playback has reached end of stream, try another date time"));
	}

	@Test
	void i_dvrWithoutRecordingsGivesTheAlert() throws Exception
	{
		// The harness is built with no recordings, and finally closes its viewer and DVR even if
		// an assertion fails.
		ViewerHarness empty = new ViewerHarness(false);
		try {
			empty.connect();
			ViewerHarness.click(empty.viewer.searchButton);
			AlertDialog alert = (AlertDialog)ViewerHarness.window(w -> w instanceof AlertDialog);
			// Label 1 holds the alert message.
			assertEquals("Playback info realization fail!", ViewerHarness.components(alert, Label.class).get(1).getText());
			ViewerHarness.press(alert, "Close");
			ViewerHarness.waitUntil("closed", () -> !alert.isShowing());
			// Closing the alert leaves the viewer in live state 0.
			assertEquals(0, empty.viewer.playbackState);
		} finally {
			empty.close();
		}
	}
}
