/*
 * Checks how DvrLiveViewer starts, by two paths. The first is the ViewerHarness window, which is
 * closed in a finally block. The second is a bare applet initialised on the event thread with an
 * AppletStub that supplies no parameters. The window test checks the layout of the skin, which
 * controls are visible and which are enabled. The applet test checks that the default skin yields
 * the same video area.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.net.URL;

import org.junit.jupiter.api.Test;

/** Job 1: the window opens with the skin, the video area, the buttons and the status bar; the applet starts **/
class ViewerStartTest
{
	@Test
	void mainOpensTheSkinnedWindow() throws Exception
	{
		ViewerHarness h = new ViewerHarness(true);
		try {
			DvrLiveViewer v = h.viewer;
			assertTrue(h.frame.isShowing());
			// The skin places the video area at (8, 8), 800 by 500 pixels.
			assertEquals(new Rectangle(8, 8, 800, 500), v.videoPanel.getBounds());
			ImageButton [] buttons = {v.connectButton, v.disconnectButton, v.reconnectButton, v.displayButton, v.rotateButton,
					v.freezeButton, v.searchButton, v.colorButton, v.ptzButton, v.display1x1Button, v.display4x4Button, v.stopButton};
			for(ImageButton b : buttons) {
				// Each button's command string is the failure message, so a failing assertion
				// names the button at fault.
				assertTrue(b.isShowing() && b.getWidth() > 0, b.getCommand());
				assertFalse(b.getBounds().intersects(v.videoPanel.getBounds()), b.getCommand());
			}
			assertTrue(v.statusLabel.isShowing());
			// Before any connection only Connect is enabled, and Disconnect and Search are not.
			assertTrue(v.connectButton.isEnabled());
			assertFalse(v.disconnectButton.isEnabled());
			assertFalse(v.searchButton.isEnabled());
			// The playback controls stay hidden at start.
			for(java.awt.Component c : new java.awt.Component [] {v.pauseButton, v.fastForwardButton, v.backToLiveButton, v.timeSlider}) {
				assertFalse(c.isVisible());
			}
		} finally {
			// Runs even when an assertion throws, so a failed test still closes the harness.
			h.close();
		}
	}

	@Test
	void appletOnAPageWithoutTheSkinParameterTakesTheDefaultSkin() throws Exception
	{
		DvrLiveViewer applet = new DvrLiveViewer();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return null; }
			public URL getCodeBase() { return null; }
			// Every parameter is null, so the page gives no skin name.
			public String getParameter(String name) { return null; }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) { }
		});
		// Init runs on the event dispatch thread. invokeAndWait blocks until it has finished, so
		// the assertions below see the completed layout.
		EventQueue.invokeAndWait(() -> {
			applet.setSize(1024, 600);
			applet.init();
		});
		// With no skin parameter the applet takes type8, which gives the same video bounds as the
		// window.
		assertEquals("type8", applet.skinName);
		assertEquals(new Rectangle(8, 8, 800, 500), applet.videoPanel.getBounds());
	}
}
