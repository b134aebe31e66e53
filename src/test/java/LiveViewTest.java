/*
 * Drives a connected viewer through live view and checks both what the DVR receives and what the
 * canvas shows. Each test counts or reads the DVR's received lines by prefix, works buttons, menu
 * items and the mouse through the event queue, and then polls with waitUntil, because the viewer
 * answers asynchronously. Pixel checks sample the canvas cell by cell for a grid of cols x cols.
 * All tests share one viewer and run in method-name order, so tests such as c and d end by
 * restoring the 4x4 grid that later tests sample.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs 2, 4 and 6 to 12 and 15 in live view, against the stand-in DVR **/
@TestMethodOrder(MethodOrderer.MethodName.class)
class LiveViewTest extends ConnectedViewer
{

	/** Rightmost green pixel of the name drawn at the top of a 4x4 cell **/
	static int labelEnd(int cell)
	{
		// Scans the first 200 columns and rows 2 to 15 of the cell for pure green and keeps the
		// largest x found. The result is the right edge of the drawn name, measured from the
		// cell's left edge, or -1 if no green pixel was found.
		int end = -1;
		for(int x = 0; x < 200; x++) {
			for(int y = 2; y < 16; y++) {
				if(h.pixel(cell, 4, x, y) == 0x00FF00) {
					end = x;
				}
			}
		}
		return end;
	}

	@Test
	void a_connectShowsEveryCameraWithNamePtzTypeAndPrivacyZone()
	{
		// Mask ffff sets one bit for each of the 16 channels, so connecting asks for every camera
		// at once, here at 6 fps.
		assertEquals("live mask=ffff fps=6", h.last("live mask"));
		for(int ch = 0; ch < 16; ch++) {
			// Cell ch must show camera ch's colour, which showsCamera samples near the cell's
			// lower right corner.
			assertTrue(h.showsCamera(ch, 4, ch), "cell " + ch);
		}
		assertFalse(v.connectButton.isEnabled());
		assertTrue(v.disconnectButton.isEnabled() && v.searchButton.isEnabled());
		// "Front Door [PELCO-D]" is drawn much wider than "Lobby", whose camera has no PTZ
		assertTrue(labelEnd(0) > 120);
		assertTrue(labelEnd(2) > 20 && labelEnd(2) < 60);
		// camera 3's privacy zone is masked, the same place of camera 4 is not
		assertEquals(0x303030, h.pixel(2, 4, 60, 40));
		assertTrue(h.pixel(3, 4, 60, 40) != 0x303030);
	}

	@Test
	void b_keepAliveEveryFiveSecondsAndBesideOtherSends() throws Exception
	{
		int before = h.lines("keep-alive");
		// waitFor passes once the count goes above before, so the first wait lines up on a fresh
		// keep-alive and the second measures one whole interval. The 4 to 7 s window allows for
		// the 50 ms polling and thread scheduling around the five-second period.
		h.waitFor("keep-alive", before);
		long first = System.currentTimeMillis();
		h.waitFor("keep-alive", before + 1);
		long interval = System.currentTimeMillis() - first;
		assertTrue(interval > 4000 && interval < 7000, "" + interval);
		// a keep-alive sent while another thread sends a PTZ command loses neither
		int keepAlives = h.lines("keep-alive");
		int ptz = h.lines("ptz");
		// Kept so the last check can prove that frames still arrive after the 10000 sends.
		Date shown = v.firstFrameTime;
		// A second thread sends 5000 four-byte commands while this thread sends 5000 heartbeats,
		// so both write to the session at the same time.
		Thread other = new Thread(() -> {
			for(int i = 0; i < 5000; i++) {
				try {
					v.dvrSession.sendFourByteCommand(1, 2, 3, 4);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		other.start();
		for(int i = 0; i < 5000; i++) {
			v.dvrSession.sendHeartbeat();
		}
		other.join();
		// The PTZ count must match exactly, but keep-alives use >= because the timer keeps adding
		// its own while the loop runs.
		ViewerHarness.waitUntil("every packet", () -> h.lines("ptz") == ptz + 5000 && h.lines("keep-alive") >= keepAlives + 5000);
		ViewerHarness.waitUntil("video goes on", () -> v.firstFrameTime.after(shown));
	}

	@Test
	void c_layoutButtonsChangeTheCellsAndTheMask() throws Exception
	{
		ViewerHarness.click(v.display2x2Button);
		// Each layout change sends a new live request, and waitForLive polls until the newest
		// request has this mask and frame rate. 2x2 asks for the first four channels, mask f, at
		// 15 fps.
		h.waitForLive("f fps=15");
		ViewerHarness.waitUntil("2x2", () -> h.showsCamera(3, 2, 3));
		ViewerHarness.click(v.rotateButton);
		// Rotate moves the 2x2 page on to channels 4 to 7 (mask f0), so cell 0 then shows camera
		// index 4.
		h.waitForLive("f0 fps=15");
		ViewerHarness.waitUntil("next page", () -> h.showsCamera(0, 2, 4));
		// rotateDownItem goes back one page, to mask f.
		ViewerHarness.choose(v.rotateDownItem);
		h.waitForLive("f fps=15");
		ViewerHarness.click(v.display3x3Button);
		// 3x3 covers nine channels (1ff) at 12 fps, and 1x1 covers one channel (mask 1) at 30 fps.
		h.waitForLive("1ff fps=12");
		ViewerHarness.waitUntil("3x3", () -> h.showsCamera(8, 3, 8));
		ViewerHarness.click(v.display1x1Button);
		h.waitForLive("1 fps=30");
		ViewerHarness.waitUntil("1x1", () -> h.showsCamera(0, 1, 0));
		ViewerHarness.click(v.display4x4Button);
		h.waitForLive("ffff fps=6");
		// Display cycles 4x4, 3x3, 2x2, the page's first camera alone, 4x4
		String [] cycle = {"1ff fps=12", "f fps=15", "1 fps=30", "ffff fps=6"};
		for(String mask : cycle) {
			ViewerHarness.click(v.displayButton);
			h.waitForLive(mask);
		}
		// The grid menu items reach the same layouts as the buttons do.
		ViewerHarness.choose(v.grid2x2Item);
		h.waitForLive("f fps=15");
		ViewerHarness.choose(v.grid4x4Item);
		h.waitForLive("ffff fps=6");
	}

	@Test
	void d_doubleClickFocusesAndRestoresAndClickMarksGreen() throws Exception
	{
		// On the 800 x 500 canvas a 4x4 cell is 200 x 125, so (300, 180) falls in column 1, row 1,
		// which is cell 5. Mask 20 is bit 5 alone.
		h.doubleClick(300, 180);
		h.waitForLive("20 fps=30");
		ViewerHarness.waitUntil("camera 6 alone", () -> h.showsCamera(0, 1, 5));
		// A second double click on the focused channel restores the 4x4 grid.
		h.doubleClick(300, 180);
		h.waitForLive("ffff fps=6");
		// the double click's first press marked and unmarked camera 6: one click marks it
		h.mouse(MouseEvent.MOUSE_PRESSED, 450, 180, 1, false);
		// (450, 180) falls in column 2, row 1, which is cell 6. A second press on the same cell
		// clears the mark back to -1.
		assertEquals(6, v.markedChannel);
		// x = 1 lies on the cell's left edge, where the green frame is drawn.
		ViewerHarness.waitUntil("green frame", () -> h.pixel(6, 4, 1, 60) == 0x00FF00);
		h.mouse(MouseEvent.MOUSE_PRESSED, 450, 180, 1, false);
		assertEquals(-1, v.markedChannel);
		ViewerHarness.waitUntil("no green frame", () -> h.pixel(6, 4, 1, 60) != 0x00FF00);
		// (650, 180) is cell 7. Its popup channel item focuses that channel alone, and mask 80 is
		// bit 7.
		h.popup(650, 180);
		ViewerHarness.choose(v.popupChannelItem);
		h.waitForLive("80 fps=30");
		ViewerHarness.click(v.display4x4Button);
		h.waitForLive("ffff fps=6");
	}

	@Test
	void e_freezeStopsAndResumesLiveVideo() throws Exception
	{
		int stops = h.lines("live stop");
		ViewerHarness.click(v.freezeButton);
		h.waitFor("live stop", stops);
		// The first pause lets frames already in flight land, so that the next 1.5 s can show the
		// frame time standing still.
		ViewerHarness.pause(1500);
		Date frozen = v.firstFrameTime;
		ViewerHarness.pause(1500);
		assertEquals(frozen, v.firstFrameTime);
		int requests = h.lines("live mask");
		ViewerHarness.click(v.freezeButton);
		// Unfreezing must send a new request for the same 4x4 live set.
		h.waitFor("live mask", requests);
		assertEquals("live mask=ffff fps=6", h.last("live mask"));
		ViewerHarness.waitUntil("video again", () -> v.firstFrameTime.after(frozen));
	}

	@Test
	void f_dateAndTimeDisplaysFollowTheVideo() throws Exception
	{
		String before = v.timeDisplayColorLabel.text;
		// Waiting for the text to change makes sure the clock shown comes from a fresh frame.
		ViewerHarness.waitUntil("clock moves", () -> !v.timeDisplayColorLabel.text.equals(before));
		Date shown = v.dateTimeFormat.parse(v.timeDisplayColorLabel.text);
		// Live video must show a time within 5 s of this machine's clock.
		assertTrue(Math.abs(System.currentTimeMillis() - shown.getTime()) < 5000);
		assertEquals(v.dateLabelFormat.format(shown), v.dateOnlyColorLabel.text);
		// Only the first six characters are compared, so a second that ticks between the two reads
		// does not fail the check.
		assertEquals(v.timeLabelFormat.format(shown).substring(0, 6), v.timeOnlyColorLabel.text.substring(0, 6));
	}

	static void slide(Scrollbar slider, int value) throws Exception
	{
		// setValue alone notifies no AdjustmentListener, so the event is also dispatched by hand,
		// on the event thread.
		EventQueue.invokeAndWait(() -> {
			slider.setValue(value);
			slider.dispatchEvent(new AdjustmentEvent(slider, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, value));
		});
	}

	static int luma(int rgb)
	{
		// A plain sum of the three channels, from 0 to 765; the tests only compare differences, so
		// no weighting is needed.
		Color c = new Color(rgb);
		return c.getRed() + c.getGreen() + c.getBlue();
	}

	static boolean grey(int rgb)
	{
		Color c = new Color(rgb);
		// A pixel counts as grey when its largest and smallest channels differ by less than 10;
		// for example (120, 125, 118) spreads by 7.
		return Math.max(c.getRed(), Math.max(c.getGreen(), c.getBlue())) - Math.min(c.getRed(), Math.min(c.getGreen(), c.getBlue())) < 10;
	}

	@Test
	void g_colourSlidersChangeTheMarkedChannelAndColorHidesThem() throws Exception
	{
		// (100, 180) is cell 4 of the 4x4 grid.
		h.mouse(MouseEvent.MOUSE_PRESSED, 100, 180, 1, false);
		assertEquals(4, v.markedChannel);
		int marked = luma(h.pixel(4, 4, 190, 118));
		int other = luma(h.pixel(5, 4, 190, 118));
		slide(v.brightnessSlider, 80);
		// Brightness 80 must raise the marked cell's sum by more than 60 while the cell next to it
		// stays within 20, which proves the slider acts on the marked channel alone.
		ViewerHarness.waitUntil("brighter", () -> luma(h.pixel(4, 4, 190, 118)) > marked + 60);
		assertTrue(Math.abs(luma(h.pixel(5, 4, 190, 118)) - other) < 20);
		slide(v.brightnessSlider, 45);
		// At 45 the cell returns to within 20 of its first value, so 45 acts as the neutral
		// setting.
		ViewerHarness.waitUntil("back", () -> Math.abs(luma(h.pixel(4, 4, 190, 118)) - marked) < 20);
		// Pressing the same cell again clears the mark.
		h.mouse(MouseEvent.MOUSE_PRESSED, 100, 180, 1, false);

		// focused camera 6 takes the sliders; after Rotate they act on camera 7 alone
		h.doubleClick(300, 180);
		h.waitForLive("20 fps=30");
		slide(v.brightnessSlider, 45);
		ViewerHarness.click(v.rotateButton);
		h.waitForLive("40 fps=30");
		ViewerHarness.waitUntil("camera 7 alone", () -> h.showsCamera(0, 1, 6));
		// Runs the events that Rotate queued, so the saturation change lands on the newly focused
		// channel.
		ViewerHarness.sync();
		slide(v.saturationSlider, 0);
		// (790, 493) lies near the lower right corner of the single 800 x 500 cell.
		ViewerHarness.waitUntil("camera 7 grey", () -> grey(h.pixel(0, 1, 790, 493)));
		h.doubleClick(300, 180);
		h.waitForLive("ffff fps=6");
		// Back in the grid, cell 6 stays grey while cell 5 keeps its colour, so the saturation
		// setting is kept per channel.
		ViewerHarness.waitUntil("grid", () -> grey(h.pixel(6, 4, 190, 118)));
		assertTrue(h.showsCamera(5, 4, 5));
		XDecoder.setSaturation(6, 0, 0);

		// Color toggles the visibility of the three sliders together.
		ViewerHarness.click(v.colorButton);
		assertFalse(v.brightnessSlider.isVisible() || v.contrastSlider.isVisible() || v.saturationSlider.isVisible());
		ViewerHarness.click(v.colorButton);
		assertTrue(v.brightnessSlider.isVisible() && v.contrastSlider.isVisible() && v.saturationSlider.isVisible());
	}

	@Test
	void h_ptzControlsReachThePtzCameraOnly() throws Exception
	{
		// (100, 60) is cell 0, the camera with PTZ.
		h.mouse(MouseEvent.MOUSE_PRESSED, 100, 60, 1, false);
		assertEquals(0, v.markedChannel);
		v.ptzSpeedSlider.setValue(6);
		// Pairs each control with the code the DVR should log on press. Every release must send
		// code 1 at speed 0, the same line the Stop button sends.
		Object [][] controls = {{v.upButton, 2}, {v.downButton, 3}, {v.leftButton, 4}, {v.rightButton, 5},
				{v.zoomInButton, 14}, {v.zoomOutButton, 15}, {v.focusInButton, 20}, {v.focusOutButton, 21}};
		for(Object [] control : controls) {
			int before = h.lines("ptz");
			ViewerHarness.mouse((Component)control[0], MouseEvent.MOUSE_PRESSED);
			ViewerHarness.waitUntil("ptz " + control[1], () -> h.lines("ptz") > before);
			assertEquals("ptz channel=0 code=" + control[1] + " speed=6 preset=0", h.last("ptz"));
			ViewerHarness.mouse((Component)control[0], MouseEvent.MOUSE_RELEASED);
			ViewerHarness.waitUntil("ptz stop", () -> h.lines("ptz") > before + 1);
			assertEquals("ptz channel=0 code=1 speed=0 preset=0", h.last("ptz"));
		}
		int before = h.lines("ptz");
		// The pad is pressed at (100, 60) in its own coordinates, and the viewer maps that point
		// to the right move, code 5.
		EventQueue.invokeAndWait(() -> v.ptzPad.dispatchEvent(new MouseEvent(v.ptzPad, MouseEvent.MOUSE_PRESSED, 0, 0, 100, 60, 1, false)));
		ViewerHarness.waitUntil("pad right", () -> h.lines("ptz") > before);
		assertEquals("ptz channel=0 code=5 speed=6 preset=0", h.last("ptz"));
		ViewerHarness.mouse(v.stopButton, MouseEvent.MOUSE_PRESSED);
		ViewerHarness.waitUntil("stop", () -> h.lines("ptz") > before + 1);
		assertEquals("ptz channel=0 code=1 speed=0 preset=0", h.last("ptz"));
		// Choice index 4 arrives as preset 5. Move sends code 26 and Set sends code 24.
		v.presetChoice.select(4);
		ViewerHarness.click(v.moveButton);
		ViewerHarness.waitUntil("preset move", () -> h.lines("ptz") > before + 2);
		assertEquals("ptz channel=0 code=26 speed=0 preset=5", h.last("ptz"));
		ViewerHarness.click(v.setButton);
		ViewerHarness.waitUntil("preset set", () -> h.lines("ptz") > before + 3);
		assertEquals("ptz channel=0 code=24 speed=0 preset=5", h.last("ptz"));

		// camera 3 has no PTZ: nothing reaches the DVR
		h.mouse(MouseEvent.MOUSE_PRESSED, 500, 60, 1, false);
		assertEquals(2, v.markedChannel);
		ViewerHarness.mouse(v.upButton, MouseEvent.MOUSE_PRESSED);
		ViewerHarness.click(v.moveButton);
		// The fixed pause gives any send time to arrive before the count is checked to be
		// unchanged.
		ViewerHarness.pause(1000);
		assertEquals(before + 4, h.lines("ptz"));
		h.mouse(MouseEvent.MOUSE_PRESSED, 500, 60, 1, false);

		// PTZ toggles the visibility of the whole control group.
		ViewerHarness.click(v.ptzButton);
		for(Component c : new Component [] {v.ptzPad, v.upButton, v.stopButton, v.zoomInButton, v.focusOutButton, v.ptzSpeedSlider,
				v.presetChoice, v.moveButton, v.setButton}) {
			assertFalse(c.isVisible());
		}
		ViewerHarness.click(v.ptzButton);
		assertTrue(v.ptzPad.isVisible() && v.upButton.isVisible() && v.presetChoice.isVisible() && v.setButton.isVisible());
	}

	@Test
	void i_snapshotSavesTheVideoAreaAsPngAndLiveGoesOn() throws Exception
	{
		File dir = Files.createTempDirectory("snap").toFile();
		h.popup(100, 60);
		ViewerHarness.choose(v.snapshotItem);
		// Passing null keeps the file name the viewer proposed, which is checked next for its
		// snapshot_ prefix and .PNG ending.
		File file = ViewerHarness.save(dir, null);
		ViewerHarness.waitUntil("png", () -> file.length() > 0);
		ViewerHarness.sync(); // the save dialog's handler has finished writing
		assertTrue(file.getName().startsWith("snapshot_") && file.getName().endsWith(".PNG"));
		BufferedImage image = ImageIO.read(file);
		// The PNG holds the whole 800 x 500 video area, and (190, 118) lies inside cell 0, so it
		// must match camera 0's colour.
		assertEquals(800, image.getWidth());
		assertEquals(500, image.getHeight());
		assertTrue(ViewerHarness.near(image.getRGB(190, 118) & 0xFFFFFF, DvrStandIn.colour(0), 24));
		Date now = v.firstFrameTime;
		// New frames after the snapshot, together with pausedFlag not being 1, show that live view
		// went on.
		ViewerHarness.waitUntil("live goes on", () -> v.firstFrameTime.after(now));
		assertNotEquals(1, v.pausedFlag);
	}
}
