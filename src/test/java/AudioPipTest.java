/*
 * Tests the focused-view popup in method-name order on one connected viewer shared through
 * ConnectedViewer: audio on and off for the focused channel, then picture-in-picture show, swap
 * and off. Test a leaves channel 0 focused, which test b relies on. Each step acts through menu
 * items and checks the live-mask and audio request lines the harness records, along with pixels of
 * the shown frames.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.MenuItem;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs 13 and 14 in the focused view: picture in picture, and audio reaching the sound device's stand-in **/
@TestMethodOrder(MethodOrderer.MethodName.class)
class AudioPipTest extends ConnectedViewer
{

	static MenuItem pipItem(String command)
	{
		// Finds an item by its action command; a missing command fails the test with that command
		// as the message.
		for(int i = 0; i < v.pipMenu.getItemCount(); i++) {
			if(v.pipMenu.getItem(i).getActionCommand().equals(command)) {
				return v.pipMenu.getItem(i);
			}
		}
		throw new AssertionError(command);
	}

	/** Peak of the last second of 8-bit PCM written to the sound device **/
	static int peak(byte [] pcm)
	{
		int peak = 0;
		// Scans at most the last 8000 bytes, or the whole array when it is shorter; Math.abs of a
		// signed byte is at most 128.
		for(int i = Math.max(0, pcm.length - 8000); i < pcm.length; i++) {
			peak = Math.max(peak, Math.abs(pcm[i]));
		}
		return peak;
	}

	@Test
	void a_audioOfTheFocusedChannelReachesTheSoundDevice() throws Exception
	{
		// The audio menu starts disabled; the double click then focuses channel 0, so the live
		// mask drops to 1.
		h.popup(100, 60);
		assertFalse(v.audioMenu.isEnabled());
		h.doubleClick(100, 60);
		h.waitForLive("1 fps=30");
		h.popup(100, 60);
		assertTrue(v.audioMenu.isEnabled() && v.audioOnItem.isEnabled());
		assertFalse(v.audioOffItem.isEnabled());

		File sound = new File("target/audio.raw");
		ViewerHarness.choose(v.audioOnItem);
		h.waitFor("audio channel=0", 0);
		ViewerHarness.waitUntil("sound", () -> sound.length() > 8000);
		// A peak above 90 shows a real signal rather than silence.
		assertTrue(peak(Files.readAllBytes(sound.toPath())) > 90);
		h.popup(100, 60);
		assertFalse(v.audioOnItem.isEnabled());
		assertTrue(v.audioOffItem.isEnabled());

		// Counting lines first lets waitFor see only the request made after audio is turned off,
		// which keeps mask 1.
		int requests = h.lines("live mask");
		ViewerHarness.choose(v.audioOffItem);
		h.waitFor("live mask", requests);
		assertEquals("live mask=1 fps=30", h.last("live mask"));
		// Two equal file lengths taken 1.5 s apart show that nothing more is being written.
		ViewerHarness.pause(1500);
		long stopped = sound.length();
		ViewerHarness.pause(1500);
		assertEquals(stopped, sound.length());
		assertEquals(1, h.lines("audio channel"));
	}

	@Test
	void b_pictureInPictureShowsTogglesAndTurnsOff() throws Exception
	{
		h.popup(100, 60);
		assertTrue(v.pipMenu.isEnabled());
		// With channel 0 focused, both its own item and toggle are disabled.
		assertFalse(pipItem("0").isEnabled() || pipItem("toggle").isEnabled());
		ViewerHarness.choose(pipItem("3"));
		// Mask 9 is bits 0 and 3: the focused channel 0 plus the picture channel 3.
		h.waitForLive("9 fps=30");
		// Pixel 770,450 lies in the inset corner; the match allows a difference of 24 from channel
		// 3's colour.
		ViewerHarness.waitUntil("camera 4 in the corner", () -> ViewerHarness.near(h.pixel(0, 1, 770, 450), DvrStandIn.colour(3), 24)
				&& h.showsCamera(0, 1, 0));

		h.popup(100, 60);
		ViewerHarness.choose(pipItem("toggle"));
		ViewerHarness.waitUntil("swapped", () -> ViewerHarness.near(h.pixel(0, 1, 770, 450), DvrStandIn.colour(0), 24)
				&& h.showsCamera(0, 1, 3));
		// The swap keeps the same two channels, so the mask stays 9.
		assertEquals("live mask=9 fps=30", h.last("live mask"));

		h.popup(100, 60);
		ViewerHarness.choose(pipItem("off"));
		// After the swap channel 3 is focused, so turning the picture off leaves mask 8, which is
		// bit 3 alone.
		h.waitForLive("8 fps=30");
		ViewerHarness.waitUntil("no corner", () -> ViewerHarness.near(h.pixel(0, 1, 770, 450), DvrStandIn.colour(3), 24));
	}
}
