/*
 * Tests connection handling end to end, each test on its own harness: cancelling login, a refused
 * password, disconnecting, reconnecting through the login dialog, the DVR closing the socket
 * mid-session, and closing the window. Status text is checked after a pause and ViewerHarness.sync
 * so that queued label updates have landed. The second test installs a security manager to capture
 * System.exit codes and restores null afterward.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.lang.reflect.Proxy;
import java.security.Permission;

import org.junit.jupiter.api.Test;

/** Jobs 2, 3 and 5: cancel and a refused login, disconnect, reconnect and the DVR hanging up, closing the window **/
class ConnectionTest
{
	static boolean loginShowing()
	{
		// Checks every window, so a LoginDialog that still exists but is hidden counts as closed.
		for(Window w : Window.getWindows()) {
			if(w instanceof LoginDialog && w.isShowing()) {
				return true;
			}
		}
		return false;
	}

	@Test
	void cancelWrongPasswordDisconnectAndReconnect() throws Exception
	{
		ViewerHarness h = new ViewerHarness(true);
		DvrLiveViewer v = h.viewer;
		try {
			ViewerHarness.click(v.connectButton);
			ViewerHarness.press(ViewerHarness.window(w -> w instanceof LoginDialog), "Cancel");
			ViewerHarness.waitUntil("dialog closed", () -> !loginShowing());
			assertEquals(0, v.sessionCount);

			h.login("admin", "wrong");
			ViewerHarness.waitUntil("connect again", () -> v.connectButton.isEnabled());
			ViewerHarness.pause(500);
			ViewerHarness.sync();
			assertEquals("Status: Connection Lost:Authentication failed", v.statusLabel.getText());
			assertEquals("login refused: admin", h.last("login"));
			assertEquals(0, v.sessionCount);

			h.connect();
			// Counting closed-connection lines before acting lets waitFor pick up the new one.
			int closed = h.lines("connection closed");
			ViewerHarness.click(v.disconnectButton);
			h.waitFor("connection closed", closed);
			ViewerHarness.waitUntil("disconnected", () -> v.connectButton.isEnabled() && !v.disconnectButton.isEnabled());
			// Disconnecting clears the session object as well as swapping the button states.
			assertNull(v.dvrSession);
			ViewerHarness.pause(500);
			ViewerHarness.sync();
			assertEquals("Status: Closing connection...", v.statusLabel.getText());

			h.connect();
			int logins = h.lines("login admin");
			int requests = h.lines("live mask");
			// Reconnect closes the current connection first; the login dialog is then filled in.
			ViewerHarness.click(v.reconnectButton);
			h.waitFor("connection closed", closed + 1);
			h.fill("admin", "1234");
			h.waitFor("login admin", logins);
			h.waitFor("live mask", requests);
			ViewerHarness.waitUntil("live again", () -> h.showsCamera(0, 4, 0) && !v.connectButton.isEnabled());

			// The DVR hangs up while the event queue is busy: the loss is reported once, and Connect is offered again
			int[] errors = {0};
			// A proxy forwards every listener call to the viewer while counting onNetError, so the
			// test can show the loss is reported once.
			v.dvrSession.listener = (DvrNetListener)Proxy.newProxyInstance(DvrNetListener.class.getClassLoader(),
					new Class<?>[] {DvrNetListener.class}, (proxy, method, args) -> {
						if(method.getName().equals("onNetError")) {
							errors[0]++;
						}
						return method.invoke(v, args);
					});
			// Queues a 300 ms pause on the event thread so the hang-up arrives while the queue is
			// busy.
			EventQueue.invokeLater(() -> ViewerHarness.pause(300));
			h.dvr.close();
			ViewerHarness.waitUntil("connect again", () -> v.connectButton.isEnabled());
			ViewerHarness.pause(500);
			ViewerHarness.sync();
			assertEquals("Status: Connection Lost:Connection closed by the DVR", v.statusLabel.getText());
			assertEquals(1, errors[0]);
		} finally {
			h.close();
		}
	}

	@Test
	void closingTheWindowDisconnectsAndExits() throws Exception
	{
		ViewerHarness h = new ViewerHarness(true);
		h.connect();
		// -2 marks that no exit has been attempted yet; only the first exit code is kept.
		int[] status = {-2};
		System.setSecurityManager(new SecurityManager() {
			// Allowing every other permission keeps the tests running under this manager.
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int code) {
				if(status[0] == -2) {
					status[0] = code;
				}
				// Throwing refuses the exit, so the JVM running the tests stays up.
				throw new SecurityException("exit " + code);
			}
		});
		try {
			int closed = h.lines("connection closed");
			// Dispatched on the event thread, as a real window close would be.
			EventQueue.invokeLater(() -> h.frame.dispatchEvent(new WindowEvent(h.frame, WindowEvent.WINDOW_CLOSING)));
			h.waitFor("connection closed", closed);
			// The first exit must use code 0.
			ViewerHarness.waitUntil("exit", () -> status[0] == 0);
			assertFalse(h.viewer.running);
			assertTrue(!h.frame.isDisplayable());
		} finally {
			ViewerHarness.sync(); // the closing handler has returned, with its exit(-1) after exit(0) refused
			// Removing the manager lets the JVM exit normally again.
			System.setSecurityManager(null);
			h.dvr.close();
		}
	}
}
