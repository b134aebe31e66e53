import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Starts the stand-in DVR and the viewer as DvrLiveViewer.main does, and works the viewer
 * through its own buttons, dialogs, menus and mouse listener.
 */
class ViewerHarness
{
	final DvrStandIn dvr;
	final DvrLiveViewer viewer;
	final Frame frame;

	ViewerHarness(boolean recordings) throws Exception
	{
		dvr = new DvrStandIn(0, "admin", "1234", recordings, "127.0.0.1");
		new Thread(dvr).start();
		List<Window> before = List.of(Window.getWindows());
		EventQueue.invokeAndWait(() -> DvrLiveViewer.main(new String [0]));
		frame = (Frame)window(w -> w instanceof Frame && "DVR Live Viewer".equals(((Frame)w).getTitle()) && !before.contains(w));
		viewer = (DvrLiveViewer)frame.getComponent(0);
	}

	void close() throws Exception
	{
		EventQueue.invokeAndWait(() -> {
			viewer.destroy();
			frame.dispose();
		});
		dvr.close();
	}

	static void waitUntil(String what, BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 30000;
		while(System.currentTimeMillis() < end) {
			if(condition.getAsBoolean()) {
				return;
			}
			pause(50);
		}
		fail("timed out waiting for " + what);
	}

	static void pause(long millis)
	{
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs every event queued so far **/
	static void sync() throws Exception
	{
		EventQueue.invokeAndWait(() -> {});
	}

	static Window window(Predicate<Window> match)
	{
		Window [] found = new Window [1];
		waitUntil("a window", () -> {
			for(Window w : Window.getWindows()) {
				if(w.isShowing() && match.test(w)) {
					found[0] = w;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	static <T extends Component> List<T> components(Container parent, Class<T> type)
	{
		List<T> list = new ArrayList<T>();
		for(Component c : parent.getComponents()) {
			if(type.isInstance(c)) {
				list.add(type.cast(c));
			}
			if(c instanceof Container) {
				list.addAll(components((Container)c, type));
			}
		}
		return list;
	}

	/** Clicks the button and runs what it queued, such as the status it posts **/
	static void click(ImageButton button) throws Exception
	{
		EventQueue.invokeLater(button::fireAction);
		sync();
		sync();
	}

	static void press(Container dialog, String label)
	{
		for(Button b : components(dialog, Button.class)) {
			if(b.getLabel().equals(label)) {
				EventQueue.invokeLater(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label)));
				return;
			}
		}
		fail("no button " + label);
	}

	static void choose(MenuItem item) throws Exception
	{
		EventQueue.invokeLater(() -> item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand())));
		sync();
		sync();
	}

	/** Answers the next save dialog with a file in dir **/
	static File save(File dir, String name) throws Exception
	{
		FileDialog dialog = (FileDialog)window(w -> w instanceof FileDialog);
		EventQueue.invokeAndWait(() -> {
			dialog.setDirectory(dir.getPath() + File.separator);
			if(name != null) {
				dialog.setFile(name);
			}
			dialog.setVisible(false);
		});
		return new File(dir, dialog.getFile());
	}

	/** Fills the login dialog that Connect opens and submits it **/
	void login(String user, String password) throws Exception
	{
		click(viewer.connectButton);
		fill(user, password);
	}

	void fill(String user, String password) throws Exception
	{
		LoginDialog dialog = (LoginDialog)window(w -> w instanceof LoginDialog);
		List<TextField> fields = components(dialog, TextField.class);
		EventQueue.invokeAndWait(() -> {
			fields.get(0).setText("127.0.0.1");
			fields.get(1).setText("" + dvr.getPort());
			fields.get(2).setText(user);
			fields.get(3).setText(password);
		});
		press(dialog, "Connect");
	}

	void connect() throws Exception
	{
		int requests = lines("live mask");
		login("admin", "1234");
		waitFor("live mask", requests);
		waitUntil("live pictures", () -> showsCamera(0, 4, 0) && showsCamera(15, 4, 15));
	}

	/** Mouse event on the video area, through the viewer's own mouse listener **/
	void mouse(int id, int x, int y, int clicks, boolean popup) throws Exception
	{
		EventQueue.invokeAndWait(() -> viewer.videoPanel.dispatchEvent(new MouseEvent(viewer.videoPanel, id, System.currentTimeMillis(),
				0, x, y, clicks, popup, popup ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1)));
	}

	void doubleClick(int x, int y) throws Exception
	{
		mouse(MouseEvent.MOUSE_PRESSED, x, y, 1, false);
		mouse(MouseEvent.MOUSE_CLICKED, x, y, 1, false);
		mouse(MouseEvent.MOUSE_PRESSED, x, y, 2, false);
		mouse(MouseEvent.MOUSE_CLICKED, x, y, 2, false);
	}

	/** Opens the video area's popup menu at (x, y) **/
	void popup(int x, int y) throws Exception
	{
		mouse(MouseEvent.MOUSE_PRESSED, x, y, 1, true);
	}

	int lines(String prefix)
	{
		synchronized(dvr.received) {
			return (int)dvr.received.stream().filter(l -> l.startsWith(prefix)).count();
		}
	}

	String last(String prefix)
	{
		synchronized(dvr.received) {
			for(int i = dvr.received.size() - 1; i >= 0; i--) {
				if(dvr.received.get(i).startsWith(prefix)) {
					return dvr.received.get(i);
				}
			}
		}
		return null;
	}

	/** Waits for the DVR to receive a line with this prefix after the ones it had before **/
	void waitFor(String line, int before)
	{
		waitUntil(line, () -> lines(line) > before);
	}

	/** Pixel of the video area, on a cell of the grid (cols x cols) **/
	int pixel(int cell, int cols, int dx, int dy)
	{
		int w = viewer.canvasImage.getWidth() / cols;
		int h = viewer.canvasImage.getHeight() / cols;
		return viewer.canvasImage.getRGB((cell % cols) * w + dx, (cell / cols) * h + dy) & 0xFFFFFF;
	}

	static boolean near(int rgb, Color colour, int tolerance)
	{
		return Math.abs(((rgb >> 16) & 0xFF) - colour.getRed()) <= tolerance
				&& Math.abs(((rgb >> 8) & 0xFF) - colour.getGreen()) <= tolerance
				&& Math.abs((rgb & 0xFF) - colour.getBlue()) <= tolerance;
	}

	/** The cell of a grid of cols x cols shows the decoded picture of the camera **/
	boolean showsCamera(int cell, int cols, int camera)
	{
		int w = viewer.canvasImage.getWidth() / cols;
		int h = viewer.canvasImage.getHeight() / cols;
		return near(pixel(cell, cols, w - 10, h - 7), DvrStandIn.colour(camera), 24);
	}

	/** Waits until the DVR was last asked for live video of this mask and frame rate **/
	void waitForLive(String mask)
	{
		waitUntil(mask, () -> ("live mask=" + mask).equals(last("live mask")));
	}

	static void mouse(Component c, int id) throws Exception
	{
		EventQueue.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
	}
}
