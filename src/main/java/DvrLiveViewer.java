import java.applet.Applet;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.PopupMenu;
import java.awt.Scrollbar;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Objects;
import java.util.Properties;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

/**
 * Acts as its own network listener, as the Runnable for the video thread and as the adjustment
 * listener for the time slider; the brightness, contrast and saturation sliders use a separate
 * listener.
 */
public final class DvrLiveViewer extends Applet implements DvrNetListener, AdjustmentListener, Runnable
{
	/**
	 * Runs this object's run() loop; it is created and started in onDvrEvent for EVENT_START and
	 * joined for up to two seconds in disconnect.
	 */
	Thread videoThread = null;
	/**
	 * Loop flag for run(). It is set once when EVENT_START creates the session and threads, and
	 * cleared first in disconnect so that the video loop ends and empties frameQueue.
	 */
	boolean running = false;
	
	
	public static final int VIEW_WIDTH = 1024;
	public static final int VIEW_HEIGHT = 600;
	
	
	/**
	 * Shared decode target for XDecoder, allocated lazily in applyPendingChanges as videoWidth *
	 * videoHeight ints (720 * 480 = 345600). renderFrame copies from its start into the channel
	 * image, so it is reused for every frame and every channel.
	 */
	int [] pixelBuffer = null;
	
	/**
	 * Only used to size pixelBuffer; decoded frames report their own size through the value that
	 * decodeFrame returns.
	 */
	int videoWidth = 720;
	int videoHeight = 480;
	
	/**
	 * Off-screen composite of all cells, created once in initSkin at the skin's liveview size.
	 * run() draws into its Graphics for the life of the loop and VideoCanvas displays it, so it
	 * must exist before EVENT_START starts the video thread.
	 */
	BufferedImage canvasImage = null;
	/**
	 * One image per channel 0-15, created or resized by ensureChannelBuffer. A null array or a
	 * null entry makes drawCells paint that cell black.
	 */
	BufferedImage [] channelImages = null;
	int [] channelWidths;
	int [] channelHeights;
	
	/**
	 * fileOffset of the previous live frame, used by pumpLiveFrames for pacing. Zero means there
	 * is no previous frame, so the next decoded frame is shown without delay; restarts, pause and
	 * playback reset it to zero.
	 */
	int lastTimestamp = 0;
	
	/**
	 * Requested layout (a GRID_* value); the video thread copies it into gridMode in
	 * applyPendingChanges. pendingChannel and pageOffset, nextFocusChannel and focusChannel, and
	 * nextSecondChannel and secondChannel are paired the same way, so UI threads never change the
	 * fields the drawing code reads.
	 */
	int layoutMode = 0;
	int gridMode = 0;
	int channelMask = 0xFFFF;
	int pendingChannel = 0;
	int pageOffset = 0;
	int channelCount = 16;
	/**
	 * -1 shows the grid; 0-15 shows that channel over the whole canvas. nextFocusChannel is the
	 * value staged for the next applyPendingChanges.
	 */
	int focusChannel = -1;
	
	int nextFocusChannel = -1;
	int ptzMode = 1;
	int ptzSpeed = 0;
	
	/**
	 * 1 while live view is frozen by togglePause. pumpLiveFrames then takes no frames and asks
	 * run() for a 200 ms step.
	 */
	int pausedFlag = 0;
	/**
	 * 0 is live view, 2 means playback has been entered but no playback info has arrived, 1 is
	 * playing, and -1 is an A-B backup in progress. pumpFrame and most menu rules branch on its
	 * sign.
	 */
	int playbackState;
	int controlsVisible;
	/**
	 * Taken from options bit 0x1000 in onChannelInfo; showChannelPopup enables the Playback menu
	 * only when it is nonzero.
	 */
	int recordingsFlag = 0;
	
	/**
	 * Set from options bits 0x100000 and 0x200000 and never cleared here. Together with streamMode
	 * they choose the audio format in openAudioTrack and the byte offset and length that
	 * writeAudioTrack sends to the line, with lpcmAudio checked first.
	 */
	boolean legacyAudio = false; 
	boolean lpcmAudio = false;
	
	/**
	 * Picture-in-picture channel drawn in the lower right corner in single-channel view, or -1 for
	 * none. Focus moves skip it and computeChannelMask adds its bit.
	 */
	int secondChannel = -1;
	int nextSecondChannel = -1;
	/**
	 * Channel outlined in green by drawCells. activePtzChannel also uses it as the PTZ and colour
	 * target when no channel is in focus.
	 */
	int markedChannel = -1;
	/**
	 * Forces one full redraw on the next pump that consumes no frame, for example after playPause
	 * pauses playback. A pump that draws a decoded frame clears it.
	 */
	int refreshPending = 0;
	/**
	 * Milliseconds before the latest recorded time at which playback should start. setSeekSeconds
	 * sets it, and EVENT_PLAYBACK_INFO uses it once and clears it; a terminated playback also
	 * clears it.
	 */
	int seekMillis = 0;
	
	static final int GRID_2X2 = 1;
	static final int GRID_3X3 = 2;
	/**
	 * The 4x4 layout is value 0, so it is the default and is drawn by the fall-through branch in
	 * drawCells, channelAt and computeChannelMask, which only test for 1 and 2.
	 */
	static final int GRID_4X4 = 0;
	
	Bounds visibleRegion = new Bounds();
	Bounds canvasRegion = new Bounds();
	/**
	 * Scratch rectangle for the cell currently being drawn. fillBlack, drawGreenFrame and
	 * drawYellowFrame read it, so it must be set before each call.
	 */
	Bounds cellRegion = new Bounds();
	
	Date firstFrameTime = null;
	/**
	 * In live view firstFrameTime keeps the newest chunk start date seen; in playback
	 * lastFrameTime is the date of the last 4-byte chunk. Bookmarks, time-slider jumps and
	 * playback restarts read these.
	 */
	Date lastFrameTime = null;
	
	SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	/**
	 * The compact formats turn a time into digits that startPlayback and startBackup parse as
	 * decimal ints; for example 13:05:09 becomes "130509" and then 130509.
	 */
	SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd");
	SimpleDateFormat dateLabelFormat = new SimpleDateFormat(" yyyy/MM/dd ");
	SimpleDateFormat timeLabelFormat = new SimpleDateFormat(" HH:mm:ss ");
	SimpleDateFormat timeOnlyFormat = new SimpleDateFormat("HH:mm:ss");
	SimpleDateFormat compactTimeFormat = new SimpleDateFormat("HHmmss");
	SimpleDateFormat timeDashFormat = new SimpleDateFormat("HH:mm:ss -");
	SimpleDateFormat minuteDashFormat = new SimpleDateFormat("HH:mm:00 -");
	
	/**
	 * Camera names from onStringTable, keyed by the channel number as a string ("0" for channel
	 * 0). drawChannelLabel and the PIP and backup texts look names up here.
	 */
	Hashtable channelNames = null;
	/**
	 * Per-channel text from onMessage, keyed by channel number as a string. Any value other than
	 * NONE is appended in brackets to the channel label, and hasPtz reads it to decide whether the
	 * channel has PTZ.
	 */
	Hashtable channelLabels = null;
	
	/**
	 * Filled by the network callback thread in onMediaChunk and drained from the head by the video
	 * thread. The capacity of 250 is only an initial size; how much data arrives during playback
	 * is governed by maybeRequestMoreData.
	 */
	Vector frameQueue = new Vector(250);
	
	DvrNetClient dvrSession = null;
	
	int modelCode = 0;
	int streamMode = 0;
	int archiveFlag = 0;
	/**
	 * Reset to 0 by onNetError and raised by onResolution; keepAlive sends nothing while it is 0.
	 */
	int connectStage = 0;
	int audioOn = 0;
	
	/**
	 * Loaded in initSkin from the resource "skin.<skinName>". Keys such as <prefix>_x, _y, _w and
	 * _h place components, and other keys name image files under skin/<skinName>/.
	 */
	Properties skinProperties = new Properties();
	
	
	/**
	 * Temporary copy of the bundled MP4Box tool made by the static initializer; finishBackupFile
	 * runs it and destroy deletes it.
	 */
	static File mp4boxFile;

	
	//private zone
	PrivacyZone [] privacyZones = null;
	
	int channelFlags = 0;
	
	/**
	 * Set when onChannelInfo reports model 255 with mask 16; restartLiveStream then requests 30
	 * frames per second for a single channel even in streamMode 1.
	 */
	int specialModel = 0;
	boolean privateZonesEnabled = false;
	
	//for play back
	Date latestRecordTime = null;
	/**
	 * Range and result from onRecordList. earliestRecordTime is the last fallback start time in
	 * startPlayback, and latestRecordTime is the base for seekMillis.
	 */
	Date earliestRecordTime = null;
	/**
	 * Playback query result from onRecordList; 0 lets EVENT_PLAYBACK_INFO start playback and any
	 * other value leaves playback with an alert. -1 means no answer yet.
	 */
	int playbackResult = -1;
	int [] recordedDays = null;
	
	
	/**
	 * Sent as the mode argument of sendRecordSettings. Both rewind values sit above 0xFF, so
	 * pumpPlaybackFrames detects rewinding with (playbackMode & 0xF00) != 0.
	 */
	public static final int SPEED_PAUSE = 0x02;
	public static final int SPEED_FORWARD = 0x10;
	public static final int SPEED_REWIND = 0x100;
	public static final int SPEED_FAST_FORWARD = 0x020;
	public static final int SPEED_FAST_REWIND = 0x200;
	

	
	
	/**
	 * previousMode keeps the mode that was active before a pause, so restorePlaybackSpeed can
	 * resume fast modes at the same speed.
	 */
	int playbackMode = SPEED_PAUSE;

	int previousMode = SPEED_PAUSE;
	/**
	 * Index into the factor table {1, 1, 2, 4, 8, 16}. Fast modes cycle it through 2..5 (2x to
	 * 16x), and it is sent with bit 0x80 set, so index 3 is sent as 0x83.
	 */
	int speedIndex = 0;
	
	AudioFormat audioFormat  = null;
	DataLine.Info audioLineInfo = null;
	SourceDataLine audioLine = null;

	
	/**
	 * Once opening the audio line fails this stays true, so no further attempt is made and the
	 * Audio control menu stays disabled.
	 */
	private boolean audioFailed = false;
	
	
	int markCount = 0;	
	
	/**
	 * Reused vertex arrays for the play and rewind triangles in drawCells, so no arrays are
	 * allocated on each frame.
	 */
	private int [] polyX = new int [3];
	private int [] polyY = new int [3];
	
	
	final Color headerColor = new Color(65, 84, 113);
	final Color textColor = new Color(0xFF, 0xFF, 0xFF);
	final Color blackColor = Color.black;
	final Color panelColor = new Color(194, 194, 195);
	final Color barFillColor = new Color(68, 86, 115);
	final Color barTrackColor = new Color(145, 159, 178);
	
	
	/**
	 * Counts onChannelInfo calls that ran the first-time defaults; only the first call picks the
	 * default layout and speed.
	 */
	int initState = 0;
	/**
	 * 1 by default. It selects the forward pacing branch in pumpLiveFrames and makes forward and
	 * rewind use speed index 0.
	 */
	int speedDirection = 1;
	/**
	 * Raised whenever the stream is stopped or restarted. The next applyPendingChanges drops stale
	 * chunks and resets pacing, then clears it.
	 */
	int pendingRestart = 0;
	int lastStartMode = 0;
	
	/**
	 * audioCredit is how many milliseconds live playback has fallen behind; later frame waits are
	 * shortened by it. lastPacedTime and lastFrameDelay record when the last frame was paced and
	 * its expected gap, and warmupFrames counts frames since the last reset, up to 100.
	 */
	private long audioCredit = 0;
	private long lastPacedTime = 0;
	private long lastFrameDelay = 0;
	private long warmupFrames = 0;
	private long playFrameStart = 0;
	/**
	 * debtMillis is the playback counterpart of audioCredit, carrying overruns of the 33 ms step
	 * from one 4-byte chunk to the next. lastActivity and eofCounter drive the end-of-stream
	 * message.
	 */
	private long debtMillis = 0;
	private long lastActivity = 0;
	/**
	 * Holds the little-endian value of the last 4-byte playback chunk. A value above 1 with an
	 * empty queue produces the end-of-stream status.
	 */
	private int eofCounter = 0;
	

	
	
	
	/**
	 * Parallel lists: entry i of backupFiles is a temporary .264 file and entry i of backupArgs
	 * holds the extra MP4Box arguments for it. deleteBackupFiles clears both together to keep them
	 * aligned.
	 */
	Vector backupFiles = new Vector(2);
	Vector backupArgs = new Vector(2);
	
	FileOutputStream backupStream = null;
	/**
	 * -1 makes the first backup frame open a new file. Each later change of stream id in the frame
	 * header opens another file, which later becomes its own numbered .mp4.
	 */
	int lastStreamId = -1;
	long backupFrames = 0;

	
	long lastKeepAliveTime = 0;
	
	/**
	 * Number of records requested per batch in playback and backup; streamMode 1 uses 100 instead
	 * in maybeRequestMoreData.
	 */
	public static int fetchBatchSize = 200;
	public static int keepAliveSeconds = 60;
	
	/**
	 * Size of the batch requested and not yet settled, or 0 when none is outstanding; it drives
	 * the batch requests in maybeRequestMoreData.
	 */
	int pendingFetchCount = 0;
	

	
	
	/**
	 * Audio chunks that the pumps move here from frameQueue; the separate audioThread runs
	 * audioLoop with this viewer.
	 */
	Vector audioQueue = new Vector(100);
	Thread audioThread = null;
	Runnable audioLoop = new AudioPlaybackLoop(this);
	
	
	/**
	 * Codes posted with postStatus or postEvent and dispatched on the event thread by onDvrEvent;
	 * codes 1, 2, 5, 6, 11, 8 and 13 only update the status text there.
	 */
	public static final int EVENT_START = 0;
	public static final int EVENT_1 = 1;
	public static final int EVENT_SAVE = 2;
	public static final int EVENT_DISCONNECT = 3;
	public static final int EVENT_DISMISS_ALERT = 4;
	public static final int EVENT_5 = 5;
	public static final int EVENT_6 = 6;
	public static final int EVENT_PLAYBACK_INFO = 7;
	public static final int EVENT_STATUS = 8;
	public static final int EVENT_CONNECT = 9;
	public static final int EVENT_LIVE_VIEW = 10;
	public static final int EVENT_11 = 11;
	public static final int EVENT_CHANNEL_MOVED = 12;
	public static final int EVENT_PLAYBACK_REQUEST = 13;
	
	
	
	
	VideoCanvas videoPanel;
	
	
	/**
	 * Channel under the last right click, set by showChannelPopup through channelAt for the popup
	 * menu's listeners.
	 */
	int clickedChannel = -1;
	final PopupMenu popupMenu = new PopupMenu("Menu");
	final MenuItem popupChannelItem = new MenuItem("Popup this channel");
	final MenuItem rotateUpItem = new MenuItem("Rotate display +");
	final MenuItem rotateDownItem = new MenuItem("Rotate display -");
	final MenuItem grid2x2Item = new MenuItem("Display 2x2 mode");
	final MenuItem grid3x3Item = new MenuItem("Display 3x3 mode");
	final MenuItem grid4x4Item = new MenuItem("Display 4x4 mode");
	final Menu playbackMenu = new Menu("Playback");
	final MenuItem play1HourItem = new MenuItem("Play 1hour ago");
	final MenuItem play30MinItem = new MenuItem("Play 30min ago");
	final MenuItem play10MinItem = new MenuItem("Play 10min ago");
	final MenuItem play1MinItem = new MenuItem("Play 1min ago");
	final MenuItem back10SecItem = new MenuItem(" - 10sec");
	final MenuItem back1MinItem = new MenuItem(" - 1min");
	final MenuItem back10MinItem = new MenuItem(" - 10min");
	final MenuItem fwd10SecItem = new MenuItem(" + 10sec");
	final MenuItem fwd1MinItem = new MenuItem(" + 1min");
	final MenuItem fwd10MinItem = new MenuItem(" + 10min");
	final MenuItem snapshotItem = new MenuItem("Snapshot");
	final Menu backupMenu = new Menu("Backup");
	final MenuItem setAItem = new MenuItem("Set A: --:--:--");
	final MenuItem setBItem = new MenuItem("Set B: --:--:--");
	final MenuItem copyAbItem = new MenuItem("Copy A-B");
	final MenuItem cancelItem = new MenuItem("Cancel");
	final Menu pipMenu = new Menu("Picture in picture");
	final Menu audioMenu = new Menu("Audio control");
	final MenuItem audioOnItem = new MenuItem("Turn on");
	final MenuItem audioOffItem = new MenuItem("Turn off");
	final Menu bookmarksMenu = new Menu("Bookmarks");
	final MenuItem clearBookmarksItem = new MenuItem("Clear all");
	final Menu bookmarkMenu1 = new Menu("1. --:--:--");
	final Menu bookmarkMenu2 = new Menu("2. --:--:--");
	final Menu bookmarkMenu3 = new Menu("3. --:--:--");
	final Menu bookmarkMenu4 = new Menu("4. --:--:--");
	final Menu bookmarkMenu5 = new Menu("5. --:--:--");
	final Menu [] bookmarkMenus = new Menu [] {bookmarkMenu1, bookmarkMenu2,
			bookmarkMenu3, bookmarkMenu4, bookmarkMenu5};
	/**
	 * Bookmark times parallel to bookmarkMenus; a null entry means the slot is empty and
	 * recallBookmark ignores it.
	 */
	private Date [] bookmarkTimes = new Date [5];
	
	
	/**
	 * A and B times of the clip to back up. pumpBackupFrames skips chunks before rangeStart and
	 * finishes at the first chunk after rangeEnd.
	 */
	Date rangeStart = null;
	Date rangeEnd = null;
	
	//backup
	String backupFileName = null;
	/**
	 * backupTotal sums the bytes of chunks larger than 4 bytes in the range and is shown by
	 * drawBackupProgress through formatBytes.
	 */
	long backupTotal = 0;
	int backupChannel = -1;
	/**
	 * A nonzero backupPhase makes pumpBackupFrames stop the backup with tag 4, which discards it,
	 * on the next chunk or empty queue.
	 */
	int backupPhase = 0;
	
	
	/**
	 * Animation state for the dots after "Backup in progress": spinnerIndex cycles 0..3 and
	 * spinnerTime is when it last changed.
	 */
	int spinnerIndex = 0;
	long spinnerTime = 0;
	
	
	Image backgroundImage = null;
	
	final Toolkit toolkit = Toolkit.getDefaultToolkit();
	
	/**
	 * Single listener instances shared by the popup grid items and the matching skin buttons.
	 */
	final ActionListener display4x4Listener = new Display4x4Listener(this);	
	final ActionListener display3x3Listener = new Display3x3Listener(this);	
	final ActionListener display2x2Listener = new Display2x2Listener(this);
	
	
	String skinName = "type8";
	
	/**
	 * One-shot start time for the next startPlayback, which clears it before use; bookmarks, step
	 * jumps, seeks and the time slider set it.
	 */
	Date jumpDate = null;
	/**
	 * Raised when playback or backup restarts; a nonzero value makes applyPendingChanges trim
	 * stale chunks and reset pacing, then zero it.
	 */
	int resyncCount = 0;
	/**
	 * Counts successful connections in onConnected and is reset by disconnect. Zero blocks stream
	 * commands, bookmarks, seeks and keep-alives and makes run() sleep 300 ms per pass.
	 */
	int sessionCount = 0;
	DeviceInfo loginInfo = new DeviceInfo();
	

	
	int playbackSelector = -1;
	
	
	/**
	 * The colour sliders run from 0 to 89 with the centre at 45 as zero offset;
	 * refreshImageSettings shows a stored value v at 45 + v.
	 */
	static final int SLIDER_RANGE = 90;
	final Scrollbar brightnessSlider = new Scrollbar(Scrollbar.HORIZONTAL,0 ,1,0,SLIDER_RANGE);
	final Scrollbar contrastSlider = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, 0, SLIDER_RANGE);
	final Scrollbar saturationSlider = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, 0, SLIDER_RANGE);
	
	int imageSettingsVersion = 0;
	int settingsChannel = -1;
	int brightnessValue = 0;
	int contrastValue = 0;
	int saturationValue = 0;
	
	final AdjustmentListener sliderListener = new BrightnessContrastListener(this);

	
	final Font largeFont = new Font("Monospaced", Font.BOLD, 14);
	final Font smallFont = new Font("Monospaced", Font.BOLD, 12);
	
	/**
	 * 1 while the time slider is being dragged and 2 after release, until the next full redraw in
	 * applyPendingChanges sets it back to 0.
	 */
	int sliderState = 0;
	
	final Label timeSliderLabel = new Label(" 00:00:00 -", Label.LEFT);
	final Label timeDisplayLabel = new Label(" 0000/00/00 00:00:00 ", Label.CENTER);
	
	final ImageButton displayButton = new ImageButton("Display");
	final ImageButton rotateButton = new ImageButton("Rotate");
	final ImageButton freezeButton = new ImageButton("Freeze");
	final ImageButton colorButton = new ImageButton("Color");		//param setting
	final ImageButton ptzButton = new ImageButton("PTZ");
	final ImageButton searchButton = new ImageButton("Search");
	final ImageButton connectButton = new ImageButton("Connect");
	final ImageButton disconnectButton = new ImageButton("Disconnect");
	final ImageButton reconnectButton = new ImageButton("Reconnect");
	final Label statusLabel = new Label("Status:                                                      ", Label.LEFT);
	final ImageButton fastRewindButton = new ImageButton("<<");
	final ImageButton rewindButton = new ImageButton("<");
	final ImageButton pauseButton = new ImageButton("||");
	final ImageButton forwardButton = new ImageButton(">");
	final ImageButton fastForwardButton = new ImageButton(">>");
	final ImageButton backToLiveButton = new ImageButton("Back to live view");
	
	final PtzPad ptzPad = new PtzPad();
	final ImageButton upButton = new ImageButton("Up");
	final ImageButton downButton = new ImageButton("Down");
	final ImageButton stopButton = new ImageButton("Stop");
	final ImageButton leftButton = new ImageButton("Left");
	final ImageButton rightButton = new ImageButton("Right");
	final ImageButton zoomInButton = new ImageButton("Zoom in");
	final ImageButton zoomOutButton = new ImageButton("Zoom out");
	final ImageButton focusInButton = new ImageButton("Focus in");
	final ImageButton focusOutButton = new ImageButton("Focus out");
	final ImageButton moveButton = new ImageButton("Move");		//preset move
	final ImageButton setButton = new ImageButton("Set");		//preset set
	final Choice presetChoice = new Choice();
	/**
	 * By AWT Scrollbar rules (value, visible amount 1, min 1, max 8) the user can pick 1..7;
	 * buildControls starts it at 4.
	 */
	final Scrollbar ptzSpeedSlider = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, 1, 8);
	
	final ImageButton display1x1Button = new ImageButton("1x1");
	final ImageButton display2x2Button = new ImageButton("2x2");
	final ImageButton display3x3Button = new ImageButton("3x3");
	final ImageButton display4x4Button = new ImageButton("4x4");
	
	
	final TextCanvas timeDisplayColorLabel = new TextCanvas(" 0000/00/00 00:00:00 ");
	final TextCanvas timeOnlyColorLabel = new TextCanvas(" 00:00:00 ");
	final TextCanvas dateOnlyColorLabel = new TextCanvas(" 0000/00/00 ");
	
	/**
	 * Seconds of the day; with a visible amount of 1 the reachable values are 0..86399, so 45296
	 * is 12:34:56.
	 */
	Scrollbar timeSlider = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, 0, (24 * 3600));
	
	
	AlertDialog alertDialog = null;
	
	String snapshotMessage = "Taking snapshot...";
	String saveStatus = "Saving backup...";
	
	
	static {
		//extract the bundled MP4Box tool into a temporary executable
		try {
			// Picks the macOS build when os.name contains "Mac" and the Windows build otherwise,
			// loaded as a resource next to this class.
			String srcFile = System.getProperty("os.name").indexOf("Mac") != -1 ? "MP4Box.osx" : "MP4Box.win";

			InputStream in = DvrLiveViewer.class.getResource(srcFile).openStream();
			// The temporary file has an .exe suffix on every platform. Any failure in this block
			// is only printed, leaving the tool missing for later backups.
			mp4boxFile = File.createTempFile("MP4Box", ".exe");
			FileOutputStream os = new FileOutputStream(mp4boxFile);
			// Copies the resource in 8 KB reads until read returns -1.
			byte [] buf = new byte [8 * 1024];
			int count = in.read(buf);
			while(count != -1) {
				os.write(buf, 0, count);
				count = in.read(buf);
			}
			os.close();
			in.close();
			// Marks the copy executable so Runtime.exec in finishBackupFile can start it where the
			// file system has execute permissions.
			mp4boxFile.setExecutable(true);
		} catch (Throwable t2) {
			t2.printStackTrace();
		}
	}
	
	
	
	
	/**
	 * First step of the setup chain after the socket opens: counts the session and sends the user
	 * and password from loginInfo. The following steps run in onResolution, onChannelInfo,
	 * onStringTable, onMessage and onZoneInfo.
	 */
	@Override
	public void onConnected(DvrNetClient client)
	{
		sessionCount++;
		try {
			postStatus(EVENT_STATUS, "Login on DVR...");
			dvrSession.sendLogin(loginInfo.getUser(), loginInfo.getPassword());
		} catch (Exception e) {
			DebugLog.logException("OPEN", e);
			postStatus(EVENT_DISMISS_ALERT, "Login error..");
		}
	}

	
	
	/**
	 * Clears connectStage so keep-alives stop. It then posts EVENT_DISCONNECT, which tears the
	 * session down on the event thread, and EVENT_DISMISS_ALERT, which closes any open alert; both
	 * carry the reason, or a generic text when the reason is null.
	 */
	@Override
	public void onNetError(DvrNetClient client, String reason)
	{
		connectStage = 0;
		if(null != reason) {
			postStatus(EVENT_DISCONNECT, "Connection Lost:" + reason);
			postStatus(EVENT_DISMISS_ALERT, "Connection Lost:" + reason);
		}
		else {
			postStatus(EVENT_DISCONNECT, "Connection Lost: Unknown network error...");
			postStatus(EVENT_DISMISS_ALERT, "Connection Lost: Unknown network error..");
		}
	}

	
	@Override
	public void onPacket(DvrNetClient client, int typeId)
	{
	}

	
	/**
	 * Marks one more setup stage and asks for model information, which is answered through
	 * onChannelInfo.
	 */
	@Override
	public void onResolution(DvrNetClient client, int resolution, int codecId)
	{
		connectStage++;
		try {
			postStatus(EVENT_STATUS, "Loading DVR model information...");
			dvrSession.sendModelInfoRequest();
		} catch (Exception e) {
			postStatus(EVENT_DISMISS_ALERT, "Loading DVR Model info error..");
			DebugLog.logException("SVC LEVEL", e);
		}
	}

	
	@Override
	public void onShortInfo(DvrNetClient client, int value)
	{
	}

	
	
	/**
	 * Stores the camera names, then asks for channel 0's label with control byte 0; onMessage
	 * continues from there one channel at a time.
	 */
	@Override
	public void onStringTable(DvrNetClient client, Hashtable table)
	{
		channelNames = table;
		try {
			postStatus(EVENT_STATUS, "Loading Camera information...");
			dvrSession.sendControlByte(0);
		} catch (Exception e) {
			postStatus(EVENT_DISMISS_ALERT, "Loading Camera info error..");
			DebugLog.logException("CAM INFO", e);
		}
	}

	
	
	/**
	 * Stores one channel's label under its command number and asks for the next one until all
	 * channels are covered. With channelCount 4, commands 0 to 3 arrive and command 3 ends the
	 * loop; the chain then moves on to privacy zones if enabled, otherwise it closes any alert and
	 * starts live view.
	 */
	@Override
	public void onMessage(DvrNetClient client, int command, String text)
	{
		if(null == channelLabels) {
			channelLabels = new Hashtable(16);
		}
		channelLabels.put("" + command, text);
		if(command + 1 < channelCount) {
			try {
				dvrSession.sendControlByte(command + 1);
			} catch (Exception e) {
				postStatus(EVENT_DISMISS_ALERT, "Loading PTZ info error..");
				DebugLog.logException("PTZ INFO", e);
			}			
		}
		else if(privateZonesEnabled) {
			try {
				dvrSession.sendAckByte(0);
			} catch (Exception e) {
				postStatus(EVENT_DISMISS_ALERT, "Loading PrivateZone info error..");
				DebugLog.logException("PRIVATE ZONE INFO", e);
			}
		}
		else {
			postStatus(EVENT_DISMISS_ALERT, null);
			postStatus(EVENT_STATUS, "Loading video...");
			startLiveView();
		}
	}

	
	
	/**
	 * Stores one channel's privacy zone and asks for the next with sendAckByte; after the last
	 * channel it closes any alert and starts live view. The array always has 16 slots, indexed by
	 * the zone's own channel field.
	 */
	@Override
	public void onZoneInfo(DvrNetClient client, PrivacyZone privacyZone)
	{
		if(null == privacyZones) {
			privacyZones = new PrivacyZone [16];
		}
		privacyZones[privacyZone.channel] = privacyZone;
		if(privacyZone.channel + 1 < channelCount) {
			try {
				dvrSession.sendAckByte(privacyZone.channel + 1);
			} catch (Exception e) {
				postStatus(EVENT_DISMISS_ALERT, "Loading PrivateZone info error..");
				DebugLog.logException("PRIVATE ZONE INFO", e);
			}			
		}
		else {
			postStatus(EVENT_DISMISS_ALERT, null);
			postStatus(EVENT_STATUS, "Loading video...");
			startLiveView();
		}
	}

	
	/**
	 * Records the model, the channel count and the feature bits from options. 0x1000 enables
	 * recordings, 0x2000 sets archiveFlag and 0x40 sets streamMode 1; the three audio and zone
	 * bits are only ever switched on here. It then continues the chain by asking for camera names.
	 */
	@Override
	public void onChannelInfo(DvrNetClient client, int modelCode, int count, int flags, int options, int mask)
	{
		this.modelCode = modelCode;
		channelCount = count;
		if((options & 0x1000) != 0) {
			recordingsFlag = 1;
		}
		else {
			recordingsFlag = 0;
		}
		if((options & 0x2000) != 0) {
			archiveFlag = 1;
		}
		else {
			archiveFlag = 0;
		}
		if((options & 0x200000) != 0) {
			lpcmAudio = true;
		}
		if((options & 0x400000) != 0) {
			privateZonesEnabled = true;
		}
		if((options & 0x100000) != 0) {
			legacyAudio = true;
		}
		if((options & 0x40) != 0) {
			streamMode = 1;
		}
		else {
			streamMode = 0;
		}
		channelFlags = flags;
		if(255 == modelCode && mask == 16) {
			specialModel = 1;
		}
		// Defaults apply only on the first call: 4 channels get 2x2, 8 channels get 3x3, and any
		// other count gets 4x4.
		if(0 == initState) {
			initState++;
			
			//default trick mode
			speedDirection = 1;
			speedIndex = 1;	
			
			if(4 == count) {
				layoutMode = GRID_2X2;
			}
			else if(8 == count) {
				layoutMode = GRID_3X3;
			}
			else {
				layoutMode = GRID_4X4;
			}
		}
		try{
			postStatus(EVENT_STATUS, "Loading camera information...");
			dvrSession.sendCameraNamesRequest();
		} catch (Exception e) {
			DebugLog.logException("MODEL INFO", e);			
		}
	}

	
	/**
	 * Runs on the network thread. Chunks whose sourceId differs from the client's current
	 * getSendSeq() belong to an earlier request and are dropped before they reach the queue.
	 */
	@Override
	public void onMediaChunk(DvrNetClient client, RecordChunk chunk)
	{
		if(client.getSendSeq() != chunk.sourceId) {
			return;
		}
		
		frameQueue.add(chunk);
	}

	
	@Override
	public void onEndOfStream(DvrNetClient client)
	{
	}

	
	/**
	 * A tag of 2 or more means the DVR refused or ended playback, so live view resumes and any
	 * pending seek is dropped. Otherwise the range, recorded days and tag are stored and
	 * EVENT_PLAYBACK_INFO decides on the event thread what to do next.
	 */
	@Override
	public void onRecordList(DvrNetClient client, Date firstDate, Date lastDate, int tag, int [] days)
	{
		if(tag >= 2) {
			postStatus(EVENT_LIVE_VIEW, "Remote DVR has terminated your playback, Please try later..");
			seekMillis = 0;
		}
		else {
			latestRecordTime = lastDate;
			earliestRecordTime = firstDate;
			playbackResult = tag;
			recordedDays = days;
			postStatus(EVENT_PLAYBACK_INFO, "Playback information ok..");
		}
	}
	
	
	/**
	 * Every mode change goes through here so previousMode always holds the mode that was replaced,
	 * which restorePlaybackSpeed relies on after a pause.
	 */
	void setMode(int mode, int speedIndex) {
		previousMode = this.playbackMode;
		this.playbackMode = mode;
		this.speedIndex = speedIndex;
	}

	/**
	 * Normal-speed forward; speed index 0 when speedDirection is nonzero, otherwise 1. refreshView
	 * then restarts playback from lastFrameTime in the new mode.
	 */
	public void forward() {
		setMode(SPEED_FORWARD,  speedDirection != 0 ? 0 : 1);
		this.refreshView();
	}

	public void rewind() {
		setMode(SPEED_REWIND,  speedDirection != 0 ? 0 : 1);
		this.refreshView();
	}

	/**
	 * Resuming only restores the mode, because the DVR stream was never stopped. Pausing sends
	 * nothing: the pump stops consuming, run() sleeps 300 ms per pass, and refreshPending makes
	 * the paused frame redraw.
	 */
	public void playPause()
	{
		if(playbackMode == SPEED_PAUSE) {
			resumePlayback();
		}
		else {
			setMode(SPEED_PAUSE, speedIndex);
			refreshPending = 1;
		}
	}

	/**
	 * Repeated presses raise the speed index 2, 3, 4, 5 and back to 2, which the factor table
	 * shows as 2x, 4x, 8x, 16x and 2x again. Coming from any other mode starts at 2.
	 */
	public void fastForward()
	{
		int nextSpeedIndex = 2;
		if(playbackMode == SPEED_FAST_FORWARD) {
			nextSpeedIndex = speedIndex + 1;
			if(nextSpeedIndex > 5) {
				nextSpeedIndex = 2;
			}
		}
		setMode(SPEED_FAST_FORWARD, nextSpeedIndex);
		this.refreshView();
	}

	public void fastRewind()
	{
		int nextSpeedIndex = 2;
		if(playbackMode == SPEED_FAST_REWIND) {
			nextSpeedIndex = speedIndex + 1;
			if(nextSpeedIndex > 5) {
				nextSpeedIndex = 2;
			}
		}
		setMode(SPEED_FAST_REWIND, nextSpeedIndex);
		this.refreshView();
	}

	/**
	 * Only acts while paused. If the mode before the pause was also pause, it falls back to normal
	 * forward; otherwise it restores that mode with the current speed index. refresh > 0 also
	 * restarts the stream.
	 */
	public void restorePlaybackSpeed(int refresh)
	{
		if(playbackMode == SPEED_PAUSE) {
			if(previousMode == SPEED_PAUSE) {
				setMode(SPEED_FORWARD, speedDirection != 0 ? 0 : 1);
			}
			else {
				setMode(previousMode, speedIndex);
			}
			if(refresh > 0) {
				this.refreshView();
			}
		}
	}

	public void resumePlayback() {
		restorePlaybackSpeed(0);
	}

	public void pause() {
		if(playbackMode != SPEED_PAUSE) {
			setMode(SPEED_PAUSE, speedIndex);
		}
	}

	void pausePlayback(int code, String message) {
		pause();
		postStatus(code, message);
	}

	/**
	 * State 2 marks playback as requested while the playback info is still on its way. The live
	 * stream is stopped first so live chunks stop arriving, and the transport controls are shown.
	 */
	public void enterPlayback()
	{
		if(playbackState > 0) {
			return;
		}
		playbackState = 2;
		stopLiveStream();
		this.showControls();
	}


	/**
	 * Returns to live view: hides the transport controls, tells the DVR to stop playback, then
	 * requests the live stream again.
	 */
	public void exitPlayback()
	{
		if(0 == playbackState) {
			return;
		}
		playbackState = 0;
		this.hideControls();
		stopPlaybackStream();
		this.startLiveView();
	}
	

	private void stopLiveStream()
	{
		try {
			dvrSession.sendShortValue(0xFFFF);
			dvrSession.sendCancelRequest();
		} catch (Exception e) {
			DebugLog.logException("STOP LIVE", e);			
		}
	}
	
	
	private void stopPlaybackStream()
	{
		try {
			dvrSession.sendDefaultSettings();
		} catch (Exception e) {
			DebugLog.logException("STOP PB", e);			
		}
	}
	
	
	/**
	 * Sends a heartbeat only while set up, running and logged in. maybeKeepAlive calls it about
	 * every five seconds, including during long MP4Box runs.
	 */
	private void keepAlive()
	{
		if(connectStage == 0 || running == false || sessionCount == 0) {
			return;
		}
		
		try{
			dvrSession.sendHeartbeat();
		} catch (Exception e) {
			DebugLog.logException("ALIVE", e);			
		}
	}
	
	
	/**
	 * Opens the audio line once, using the first chunk that reaches it; later calls reuse the open
	 * line. After any failure audioFailed stays set and the method keeps returning false.
	 */
	private boolean openAudioTrack(RecordChunk chunk)
	{
		if(audioFailed) {
			return false;
		}
		if(audioLine != null) {
			return true;
		}
		
		
		try {
			if(lpcmAudio) {
				// The first LPCM chunk carries a header of six little-endian 32-bit fields at byte
				// offsets 0, 4, 8, 12, 16 and 20. Bytes 01 02 00 00, for example, read as 0x0201,
				// which is 513.
				byte [] audioFormatChunk = chunk.buffer.toByteArray();
				
				int chunkType = (audioFormatChunk[0] & 0x000000FF) | (((int)audioFormatChunk[1] & 0x000000FF) << 8) |
						(((int)audioFormatChunk[2] & 0x000000FF) << 16) | (((int)audioFormatChunk[3] & 0x000000FF) << 24);
				
				int format = (audioFormatChunk[4] & 0x000000FF) | (((int)audioFormatChunk[5] & 0x000000FF) << 8) |
						(((int)audioFormatChunk[6] & 0x000000FF) << 16) | (((int)audioFormatChunk[7] & 0x000000FF) << 24);
				
				int fp = (audioFormatChunk[8] & 0x000000FF) | (((int)audioFormatChunk[9] & 0x000000FF) << 8) |
						(((int)audioFormatChunk[10] & 0x000000FF) << 16) | (((int)audioFormatChunk[11] & 0x000000FF) << 24);
				
				int st = (audioFormatChunk[12] & 0x000000FF) | (((int)audioFormatChunk[13] & 0x000000FF) << 8) |
						(((int)audioFormatChunk[14] & 0x000000FF) << 16) | (((int)audioFormatChunk[15] & 0x000000FF) << 24);
				
				int sp = (audioFormatChunk[16] & 0x000000FF) | (((int)audioFormatChunk[17] & 0x000000FF) << 8) |
						(((int)audioFormatChunk[18] & 0x000000FF) << 16) | (((int)audioFormatChunk[19] & 0x000000FF) << 24);
				
				int cs = (audioFormatChunk[20] & 0x000000FF) | (((int)audioFormatChunk[21] & 0x000000FF) << 8) |
						(((int)audioFormatChunk[22] & 0x000000FF) << 16) | (((int)audioFormatChunk[23] & 0x000000FF) << 24);
				
				//header tag followed by the "lpcm" format code
				if(chunkType == 0xA00100 && format == 0x6C70636D) {
					// Sample and frame rate come from sp, sample bits from the low byte of st,
					// channels from the low byte of fp and frame size from the top byte of fp; cs
					// sets the line's buffer size. If the header does not match, audioLine stays
					// null, the start() call below throws, and the catch marks audio as failed.
					audioFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, sp,
							st & 0x000000FF,  fp & 0x000000FF, (fp >> 24) & 0x000000FF, sp, false);
					audioLineInfo = new DataLine.Info(SourceDataLine.class, audioFormat);
					audioLine = (SourceDataLine)AudioSystem.getLine(audioLineInfo);
					audioLine.open(audioFormat, cs);
				}
			}
			else if(legacyAudio) {
				//16bit
				audioFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 8000.0f,
						16,  1, 2, 8000.0f, false);
				audioLineInfo = new DataLine.Info(SourceDataLine.class, audioFormat);
				audioLine = (SourceDataLine)AudioSystem.getLine(audioLineInfo);
				audioLine.open(audioFormat, 640);
			}
			else {
				// streamMode 1 uses 16-bit samples and 2048-byte blocks (128 ms at 16000 bytes a
				// second); otherwise 8-bit samples in 512-byte blocks (64 ms at 8000 bytes a
				// second).
				if(streamMode > 0) {

					audioFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 8000.0f,
							16,  1, 2, 8000.0f, false);
					audioLineInfo = new DataLine.Info(SourceDataLine.class, audioFormat);
					audioLine = (SourceDataLine)AudioSystem.getLine(audioLineInfo);
					audioLine.open(audioFormat, 2048);
					
				}
				else {
					
					audioFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 8000.0f,
							8,  1, 1, 8000.0f, true);
					audioLineInfo = new DataLine.Info(SourceDataLine.class, audioFormat);
					audioLine = (SourceDataLine)AudioSystem.getLine(audioLineInfo);
					audioLine.open(audioFormat, 512);
					
				}
			}
			audioLine.start();
		} catch (Exception e) {
			
			DebugLog.logException("openAudioTrack", e);

			audioLine = null;
			audioFailed = true;
		}
		
		return !audioFailed;
	}
	
	
	/**
	 * Writes one chunk's audio and returns how many milliseconds the blocking write took, or 0 on
	 * failure. The line is opened from this chunk if needed, so the first chunk after
	 * closeAudioTrack sets the format.
	 */
	long writeAudioTrack(RecordChunk chunk)
	{
		if(audioFailed) {
			return 0;
		}
		if(null == audioLine) {
			openAudioTrack(chunk);
		}
		if(null == audioLine) {
			return 0;
		}
		
		try{
			
			byte [] audioChunk = chunk.buffer.toByteArray();
			
			long p1 = System.currentTimeMillis();
			
			// Payload offset and length depend on the same flags used for the format: LPCM skips
			// 24 bytes and writes the rest, legacy audio skips 4 and writes 640, streamMode 0
			// skips 20 and writes 512, and streamMode 1 skips 32 and writes 2048.
			if(lpcmAudio) {
				
				audioLine.write(audioChunk, 8 + 16, audioChunk.length - 8 - 16);
			}
			else if(legacyAudio) {
				
				audioLine.write(audioChunk, 4, 640);
			}
			else if(0 == streamMode){
				
				audioLine.write(audioChunk, 16 + 4, 512);
			}
			else {

				audioLine.write(audioChunk, 24 + 8, 2048);
			}
			
			long p2 = System.currentTimeMillis();
			
			return (p2 - p1);
		} catch (Exception e) {
			
			DebugLog.logException("writeAudioTrack", e);
			return 0;
		}
	}
	
	
	/**
	 * drain blocks until queued samples have played. Nulling the line makes the next
	 * writeAudioTrack reopen it, which is how applyPendingChanges restarts audio after a view
	 * change.
	 */
	private boolean closeAudioTrack()
	{
		if(audioFailed) {
			return false;
		}

		try {
			if(audioLine != null) {
				audioLine.drain();
				audioLine.close();
				audioLine = null;
			}
		} catch (Exception e) {
			DebugLog.logException("closeAudioTrack", e);
		}
		
		return true;
	}
	
	
	
	
	private void fillBlack(Graphics g)
	{
		g.setColor(Color.black);
		g.fillRect(cellRegion.left, cellRegion.top, cellRegion.getWidth(), cellRegion.getHeight());			
	}
	
	
	private void drawGreenFrame(Graphics g)
	{
		g.setColor(Color.green);
		g.drawRect(cellRegion.left + 1, cellRegion.top + 1, cellRegion.getWidth() - 2, cellRegion.getHeight() - 2);
	}
	
	private void drawYellowFrame(Graphics g)
	{
		g.setColor(Color.yellow);
		g.drawRect(cellRegion.left + 1, cellRegion.top + 1, cellRegion.getWidth() - 2, cellRegion.getHeight() - 2);
	}
	
	
	/**
	 * singleGrid -1 redraws every cell; a channel number redraws only the cells showing that
	 * channel. In grid view cells start at pageOffset and wrap after channel 15, so cells beyond
	 * channelCount have no image and stay black.
	 */
	private void drawCells(Graphics g, int singleGrid)
	{
		if(focusChannel < 0) {
			int cols = 4;
			int rows = 4;
			
			int cellCount = 16;
			int start = 0;
			
			if(gridMode == 1) {
				start = pageOffset;
				cellCount = 4;
				cols = 2;
				rows = 2;
			}
			else if(gridMode == 2) {
				start = pageOffset;
				cellCount = 9;
				cols = 3;
				rows = 3;				
			}
			
			int drawnMask = 0;
			int channelNo = start;
			
			for(int i = 0; i < cellCount; i++) {
				
				if(channelNo >= 16) {
					channelNo = 0;
				}
				
				if(singleGrid == channelNo || singleGrid < 0) {
					
					// Cell i sits at column i % cols and row i / rows (rows equals cols in every
					// layout). With a 900x600 canvas in 3x3, cell 5 is at left 600, top 200, size
					// 300x200.
					cellRegion.left = (canvasRegion.getWidth() / cols) * (i % cols);
					cellRegion.right = cellRegion.left + canvasRegion.getWidth() / cols;
					cellRegion.top = (canvasRegion.getHeight() / rows) *(i / rows);
					cellRegion.bottom = cellRegion.top + canvasRegion.getHeight() / rows;
									
					// A channel already drawn during this pass is painted black instead of being
					// drawn a second time.
					if(null == channelImages || null == channelImages[channelNo] || (drawnMask & (1 << channelNo)) != 0) {
						fillBlack(g);
					}
					else {
						drawnMask |= (1 << channelNo);
						visibleRegion.top = 0;
						visibleRegion.left = 0;
						visibleRegion.right = channelWidths[channelNo];
						visibleRegion.bottom = channelHeights[channelNo];
						g.drawImage(channelImages[channelNo], cellRegion.left, cellRegion.top, cellRegion.getWidth(), cellRegion.getHeight(), this);
						//draw text
						drawChannelLabel(g, cellRegion.left + 4, cellRegion.top + 14, channelNo, 1);
						
					}
					
					//draw green frame
					if(channelNo == markedChannel) {
						drawGreenFrame(g);
					}
					

					//draw yellow frame
					if(playbackState != 0 && channelNo == backupChannel) {
						drawYellowFrame(g);
					}
				}
				
			
				channelNo++;
			}
		}
		else {
			//single channel 
			if(null == channelImages || null == channelImages[focusChannel]) {
				cellRegion.left = 0;
				cellRegion.right = canvasRegion.getWidth();
				cellRegion.top = 0;
				cellRegion.bottom = canvasRegion.getHeight();
                
				fillBlack(g);
				
				//picture in picture
				if(secondChannel >= 0 && null != channelImages && null != channelImages[secondChannel]) {
					// PIP box at three quarters of the width minus 20 and two thirds of the
					// height, a quarter of the canvas in each direction; on an 800x600 canvas that
					// is 200x150 at (580, 400).
					g.drawImage(channelImages[secondChannel],
							canvasRegion.getWidth() * 3 / 4 - 20,
							canvasRegion.getHeight() * 2 / 3,
							canvasRegion.getWidth() / 4,
							canvasRegion.getHeight() / 4,
							this);
					drawChannelLabel(g, canvasRegion.getWidth() * 3 / 4 - 15, canvasRegion.getHeight() * 2 / 3 + 14, secondChannel, 1);					
				}
			}
			else {
				visibleRegion.top = 0;
				visibleRegion.left = 0;
				visibleRegion.right = channelWidths[focusChannel];
				visibleRegion.bottom = channelHeights[focusChannel];
				
				g.drawImage(channelImages[focusChannel], canvasRegion.left, canvasRegion.top, canvasRegion.getWidth(), canvasRegion.getHeight(), this);
				
				//draw text
				drawChannelLabel(g, 20, 40, focusChannel, 0);
				
				//pip mode
				if(secondChannel >= 0 && null != channelImages[secondChannel]) {
					g.drawImage(channelImages[secondChannel],
							canvasRegion.getWidth() * 3 / 4 - 20,
							canvasRegion.getHeight() * 2 / 3,
							canvasRegion.getWidth() / 4,
							canvasRegion.getHeight() / 4,
							this);	
					drawChannelLabel(g, canvasRegion.getWidth() * 3 / 4 - 15, canvasRegion.getHeight() * 2 / 3 + 14, secondChannel, 1);
				}
			}
		
			// Frames for the whole canvas reset cellRegion to full size first, because the frame
			// helpers only read cellRegion.
			if(focusChannel == markedChannel) {
				cellRegion.left = 0;
				cellRegion.right = canvasRegion.getWidth();
				cellRegion.top = 0;
				cellRegion.bottom = canvasRegion.getHeight();
				
				drawGreenFrame(g);
			}

			if(playbackState != 0 && focusChannel == backupChannel) {
				cellRegion.left = 0;
				cellRegion.right = canvasRegion.getWidth();
				cellRegion.top = 0;
				cellRegion.bottom = canvasRegion.getHeight();
				drawYellowFrame(g);
			}
		}
		

		//playback mode info
		if(playbackState != 0) {
			
			// Playback indicator in the bottom right corner: two 3x12 bars when paused, a
			// left-pointing triangle when rewinding, a right-pointing triangle otherwise, plus the
			// speed factor text in fast modes, such as "x4" for index 3.
			int w = 10;
			int h = 6;
			int x0 = 25;
			int y0 = 10;
			int [] factors = new int [] {1, 1, 2, 4, 8, 16};
			
			if(playbackMode == SPEED_PAUSE) {
				g.fillRect(canvasRegion.getWidth() - x0, canvasRegion.getHeight() - y0 - 2 * h, w / 3, 2 * h);
				g.fillRect(canvasRegion.getWidth() - x0 + w/2, canvasRegion.getHeight() - y0 - 2 * h, w / 3, 2 * h);
			}
			else if(playbackMode == SPEED_REWIND ||playbackMode == SPEED_FAST_REWIND) {
				polyX[0] = (canvasRegion.getWidth() - x0);
				polyX[1] = (canvasRegion.getWidth() - x0 - w);
				polyX[2] = (canvasRegion.getWidth() - x0);
				polyY[0] = (canvasRegion.getHeight() - y0 - 2 * h);
				polyY[1] = (canvasRegion.getHeight() - y0 - h);
				polyY[2] = (canvasRegion.getHeight() - y0);
				
				g.fillPolygon(new Polygon(polyX, polyY, 3));
				
				if(playbackMode == SPEED_FAST_REWIND) {
					g.drawString("x" + factors[speedIndex], canvasRegion.getWidth() - x0, canvasRegion.getHeight() - y0 - h/2 + 2);
				}
			}
			else {
				polyX[0] = (canvasRegion.getWidth() - x0 - w);
				polyX[1] = (canvasRegion.getWidth() - x0);
				polyX[2] = (canvasRegion.getWidth() - x0 -w);
				polyY[0] = (canvasRegion.getHeight() - y0 - 2 * h);
				polyY[1] = (canvasRegion.getHeight() - y0 - h);
				polyY[2] = (canvasRegion.getHeight() - y0);
				
				g.fillPolygon(new Polygon(polyX, polyY, 3));
				if(playbackMode == SPEED_FAST_FORWARD) {
					g.drawString("x" + factors[speedIndex], canvasRegion.getWidth() - x0, canvasRegion.getHeight() - y0 - h/2 + 2);
				}
			}
		}
	}
		
	
	/**
	 * Draws a raised border: white top and left edges, gray and dark gray bottom and right edges.
	 */
	private void drawBevel(Graphics g, int x, int y, int w, int h)
	{
		g.setColor(Color.white);
		g.drawLine(x + 1,y + 1, x + 1,y + h - 1);
		g.drawLine(x + 1, y + 1 ,x + w - 1,y + 1);
		g.setColor(Color.gray);
		g.drawLine(x + 1, y + h - 1, x + w - 1, y + h - 1);
		g.drawLine(x + w - 1, y + 1, x + w - 1, y + h - 1);
		g.setColor(Color.darkGray);
		g.drawLine(x + 0, y + h, x + w, y + h);
		g.drawLine(x + w, y + 0, x + w, y + h);
	}
	
	
	
	/**
	 * Divides by 1024 until the value is below 1024 and keeps one truncated decimal digit. 1536000
	 * becomes 1500 KB and then 1.46 MB, shown as "1.4MB"; zero or negative input gives "0KBytes".
	 */
	private String formatBytes(long v)
	{
		String [] units  = new String []{ "B", "KB", "MB", "GB", "TB", "PB", "EB"};
		float num = (float) v;
		int index = 0;
		if(num > 0) {
			while (num >= 1024 && index < 7) {
				index++;
				num = num / 1024;
			}
			int v2 = (int) num;
			String s = "" + v2;
			int tail = (int)(10 * (num - v2));		//one decimal digit
			s = s + ".";
			s = s + tail;
			return s + units[index];
		}
		return "0KBytes";
	}
	
	

	/**
	 * Draws the centred 350x150 backup dialog onto the canvas. With a date, the bar shows how far
	 * that date lies between A and B: A 10:00:00, B 10:10:00 and current 10:05:00 give (300 * 100)
	 * / 600 = 50%. With a null date, total is taken as the percentage directly, as MP4Box reports
	 * it.
	 */
	private void drawBackupProgress(Graphics g, Date current, long total, String message)
	{
		Dimension panelSize = new Dimension(350, 150);
		
		Dimension fullSize = videoPanel.getSize();
		
		int x = (fullSize.width - panelSize.width) / 2;
		int y = (fullSize.height - panelSize.height) / 2;
		g.setFont(largeFont);
		g.setColor(panelColor);
		g.fill3DRect(x, y, panelSize.width, panelSize.height, true);
		drawBevel(g, x, y, panelSize.width, panelSize.height);
		
		long percentage = 0;
		if(current != null) {
			long start = rangeStart.getTime() / 1000;
			long end = rangeEnd.getTime() / 1000; 
			long curr = current.getTime() / 1000;
			long range = end - start;
			percentage = range > 0 ? ((curr - start) * 100) / range : 0;
		}
		else {
			percentage = total;
		}
		
		g.setColor(headerColor);
		g.fill3DRect(x, y, panelSize.width, 30, true);
		g.setColor(textColor);
		String [] progress = new String [] {"", ".", "..", "..."};
		g.drawString("Backup in progress" + progress[spinnerIndex], x + 30, y + 20);
		
		// The dots advance at most once every 300 ms, whatever the frame rate.
		long now = System.currentTimeMillis();
		if(0 == spinnerTime) {
			spinnerTime = now;
		}
		if(now - spinnerTime > 300) {
			spinnerTime = now;
			spinnerIndex = (spinnerIndex + 1) % progress.length;
		}
		
		g.setColor(blackColor);
		String camName = (String)channelNames.get("" + backupChannel);
		if(null == camName) {
			g.drawString("Camera: CH" + (backupChannel + 1), x + 10, y + 55);
		}
		else {
			g.drawString("Camera: " + camName, x + 10, y + 55);
		}
		g.drawString("A Time: " + dateTimeFormat.format(rangeStart), x + 10, y + 55 + 18);
		g.drawString("B Time: " + dateTimeFormat.format(rangeEnd), x + 10, y + 55 + 36);
		if(null == message) {
			g.drawString("Status: " + dateTimeFormat.format(current) + " (" + formatBytes(total) + ")", x + 10, y + 55 + 54);
		}
		else {
			g.drawString("Status: " + message, x + 10, y + 55 + 54);
		}
		g.setColor(barTrackColor);
		// The bar is 300 px wide, so 50% fills 150 px.
		int barWidth = panelSize.width - 50;
		int barX = (fullSize.width - barWidth) / 2;
		int barY = y + panelSize.height - 20 - 5;
		g.fill3DRect(barX, barY, barWidth, 20, true);
		g.setColor(barFillColor);
		g.fill3DRect(barX, barY, (int)((barWidth * percentage) / 100), 20, true);
	}
	
	
	private void drawAllCells(Graphics g)
	{
		drawCells(g, -1);
	}
	
	
	/**
	 * Creates the 16-slot image and size arrays on first use, then gives the channel a new image
	 * when it has none or its size changed. TYPE_INT_RGB is required because renderFrame casts the
	 * raster's buffer to DataBufferInt.
	 */
	private void ensureChannelBuffer(int channelNo, int width, int height)
	{
		if(null == channelImages) {
			channelImages = new BufferedImage [16];
			channelWidths = new int [16];
			channelHeights = new int [16];
			for(int i = 0; i < 16; i++) {
				channelHeights[i] = channelWidths[i] = 0;
			}
		}

		if(null == channelImages[channelNo]){
			channelWidths[channelNo] = width;
			channelHeights[channelNo]  = height;
			visibleRegion.top = 0;
			visibleRegion.left = 0;
			visibleRegion.right = width;
			visibleRegion.bottom = height;
			channelImages[channelNo] = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		}
		if(channelWidths[channelNo] != width || channelHeights[channelNo] != height) {
			channelWidths[channelNo] = width;
			channelHeights[channelNo] = height;
			channelImages[channelNo] = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		}
	}
	
	
	private void clearFrameState()
	{
	}
	
	
	/**
	 * Draws nothing unless the channel has a name; a label other than NONE is added in brackets.
	 * Type 0 uses the larger font for the single-channel view.
	 */
	private void drawChannelLabel(Graphics g, int x, int y, int channelNo, int type)
	{
		if(null == channelNames) {
			return;
		}
		
		String draw = (String)channelNames.get("" + channelNo);
		if(null == draw) {
			return;
		}
		
		if(null != channelLabels) {
			String desc = (String)channelLabels.get("" + channelNo);
			if(desc != null && !desc.equalsIgnoreCase("NONE")) {
				draw = draw + " [" + desc + "]"; 
			}
		}
	
		if(type == 0) {
			g.setFont(largeFont);
		}
		else {
			g.setFont(smallFont);
		}
		
		g.setColor(Color.green);
		g.drawString(draw, x, y);
	}
	

	/**
	 * Hands the clock update to ClockUpdater on the AWT event thread, since this runs on the video
	 * thread.
	 */
	private void scheduleClockUpdate(Graphics g)
	{
		EventQueue.invokeLater(new ClockUpdater(this));
	}
	
	
	/**
	 * Picks the pump for the current playbackState and returns its wait hint in milliseconds; a
	 * null Graphics returns 0.
	 */
	private long pumpFrame(Graphics g)
	{
		if(null == g) {
			return 0;
		}
		if(playbackState > 0) {
			return pumpPlaybackFrames(g);
		}
		else if(playbackState < 0) {
			return pumpBackupFrames(g);
		}
		else {
			return pumpLiveFrames(g);
		}
	}
	
	
	/**
	 * Counts the chunks anywhere in the queue whose sourceId is not the current send sequence,
	 * then removes that many from the head; with 5 stale chunks out of 30, the first 5 are
	 * removed.
	 */
	private void trimQueue(Vector queue)
	{
		int size = queue.size();
		int stale = 0;
		for(int i = 0; i < size ; i++) {
			RecordChunk item = (RecordChunk)queue.get(i);
			if(item.sourceId != dvrSession.getSendSeq()) {
				stale++;
			}
		}
		for(int i = 0; i < stale; i++) {
			queue.remove(0);
		}		
	}
	
	
	private void trimQueues()
	{
		trimQueue(frameQueue);
		trimQueue(audioQueue);
	}
	
	
	/**
	 * Runs at the start of every pump on the video thread. It applies restarts and staged layout
	 * changes before any chunk is consumed, so decoding never uses half-updated view fields.
	 */
	private void applyPendingChanges(Graphics g)
	{
		int redraw = 0;

		if(null == pixelBuffer) {
			pixelBuffer = new int [videoWidth * videoHeight];
		}
		
		// A restart or resync drops stale chunks and clears all pacing state, so the first frame
		// of the new stream is not delayed by gaps from the old one.
		if(pendingRestart > 0 || resyncCount != 0) {
			trimQueues();
			pendingRestart = 0;
			resyncCount = 0;
			
			lastTimestamp = 0;
			debtMillis = 0;
			audioCredit = 0;
			
			playFrameStart = 0;
			
			redraw++;
		}
		
		// Staged view changes take effect together here. Colour settings are reloaded for the new
		// active channel, the audio line is closed so audio reopens for the new stream, and
		// refreshView asks the DVR for the matching live or playback stream.
		if(focusChannel != nextFocusChannel || secondChannel != nextSecondChannel ||
				pageOffset != pendingChannel || gridMode != layoutMode) {
			gridMode = layoutMode;
			pageOffset = pendingChannel;
			focusChannel = nextFocusChannel;
			secondChannel = nextSecondChannel;
			refreshImageSettings();
			closeAudioTrack();
			//any active major status adjustment will lead to one seek and audio restart
			this.refreshView();
			lastTimestamp = 0;
			
			debtMillis = 0;
			audioCredit = 0;
			
			playFrameStart = 0;
			
			redraw++;
		}
		
		// After either change the warm-up counter restarts and the whole canvas is redrawn. A
		// time-slider release (state 2) counts as handled.
		if(redraw > 0) {
			warmupFrames = 0;
			drawAllCells(g);
			if(sliderState == 2) {
				sliderState = 0;
			}
		}
	}
	
	
	/**
	 * decodeMask starts at 1; extraLength bit 0x02 clears it and bit 0x40 adds 0x40. The decoder's
	 * mode argument is 0 for grid cells, -1 for the focus channel and 1 for the PIP channel.
	 * Chunks for any other channel are not decoded and return 0, which the callers treat as no new
	 * picture.
	 */
	private int decodeFrame(RecordChunk iFrame)
	{
		int decoded = -1;
		byte [] videoBuffer = iFrame.buffer.toByteArray();
		
		int decodeMask = 1;
		if((iFrame.extraLength & 0x02) != 0) {
			decodeMask = 0;
		}
		if((iFrame.extraLength & 0x40) != 0) {
			decodeMask = decodeMask | 0x40;
		}
		
		if(focusChannel < 0) {
			decoded = XDecoder.decode(iFrame.channelId, videoBuffer, iFrame.dataSize, pixelBuffer, 0, decodeMask);
		}
		else if(focusChannel == iFrame.channelId) {
			decoded = XDecoder.decode(iFrame.channelId, videoBuffer, iFrame.dataSize, pixelBuffer, -1, decodeMask);
		}
		else if(secondChannel == iFrame.channelId) {
			decoded = XDecoder.decode(iFrame.channelId, videoBuffer, iFrame.dataSize, pixelBuffer, 1, decodeMask);
		}
		else {
			decoded = 0;
		}
		
		return decoded;
	}
	
	
	/**
	 * The decoded size arrives packed as width * 1000 + height, so 720480 means 720x480; heights
	 * of 1000 or more would not fit this packing. Privacy zones are masked into pixelBuffer with
	 * the fixed value 0x108080 before the first w * h ints are copied into the channel image.
	 */
	private void renderFrame(Graphics g, int channelNo, int dimension)
	{
		//decoded dimension is packed as width * 1000 + height
		int w = dimension / 1000;
		int h = dimension % 1000;
		
		ensureChannelBuffer(channelNo, w, h);
		
		//mask privacy zone
		if(null != privacyZones && null != privacyZones[channelNo]) {
			privacyZones[channelNo].maskZone(pixelBuffer, w, h, 0x108080);
		}
		
		int [] imageBuffer = ((DataBufferInt)(channelImages[channelNo].getRaster().getDataBuffer())).getData();
		System.arraycopy(pixelBuffer, 0, imageBuffer, 0, imageBuffer.length);
	}	
	
	
	/**
	 * Live pump: takes at most one chunk per call, decodes and draws it, and returns how long
	 * run() should wait before the next one so the frames follow the timing carried in fileOffset.
	 */
	private long pumpLiveFrames(Graphics g)
	{
		long waitTime = 5;
		
		long now = System.currentTimeMillis();
		lastActivity = now;
		eofCounter = 0;		//for playback;

		applyPendingChanges(g);
		// Chunks are only taken while the queue holds more than 10 (streamMode 1) or more than 30
		// (streamMode 0), keeping a reserve against network jitter; a frozen view takes none.
		if(((streamMode == 1 && frameQueue.size() > 10) || (streamMode == 0 && frameQueue.size() > 30)) && pausedFlag == 0) {
					
			RecordChunk iFrame = (RecordChunk) frameQueue.remove(0);
			if(iFrame == null) {
				return 0;
			}
	
			// Chunks with typeFlags bit 0x8000 belong to playback and are skipped here, as are
			// chunks from an older send sequence.
			if((iFrame.typeFlags & 0x8000) != 0) {
				return 1;
			}
			
			if(iFrame.sourceId != dvrSession.getSendSeq()) {
				return 1;
			}
			
			Date current = iFrame.getStartDate();
			if(null == firstFrameTime){
				firstFrameTime = current;
			}
			else {
				if(firstFrameTime.before(current)) {
					firstFrameTime = current;
				}
			}
			
			int size = frameQueue.size();
			long s1 = System.currentTimeMillis();
			// Audio chunks (typeFlags 0x10) go to audioQueue and are neither decoded nor paced.
			if((iFrame.typeFlags & 0x10) != 0) {
				audioQueue.add(iFrame);
				return 0;
			}
			int decoded = decodeFrame(iFrame);
			if(warmupFrames < 100) {
				warmupFrames++;
			}
			
			// The chunk's buffer is reset and released right after decoding; pixelBuffer now holds
			// the picture.
			iFrame.buffer.reset();
			iFrame.buffer = null;			
			
			// Chunks with extraLength bit 0x01 are decoded but not copied into the channel image;
			// their cells are still redrawn from the existing image.
			if(decoded > 0 && (iFrame.extraLength & 0x01) == 0) {
				renderFrame(g, iFrame.channelId, decoded);
			}
			
			if(decoded > 0) {
				drawCells(g, iFrame.channelId);
				scheduleClockUpdate(g);
				refreshPending = 0;
			}
			
			long realElapsed = System.currentTimeMillis() - now;
			
			if(decoded == 0) {
				return 0;
			}
			
			long baseRate = 0;
			
			if(lastTimestamp == 0) {
				//no delay for first decoded frame
				waitTime = 0;
				lastFrameDelay = 0;
				lastPacedTime = 0;
			}
			else {
				
				if(speedDirection == 1) {
					long playElapsed = System.currentTimeMillis() - s1;

					// The wait is the fileOffset gap to the previous frame, wrapped at the fixed
					// limit when the offset goes back, minus the time spent decoding. With a 33
					// gap and 5 ms of decoding the wait is 28.
					if(iFrame.fileOffset >= lastTimestamp) {
						baseRate = iFrame.fileOffset - lastTimestamp;
					}
					else {
						baseRate = 1036800 * 1000 - lastTimestamp + iFrame.fileOffset;
					}

					waitTime = baseRate - playElapsed;

					// A longer queue shortens the wait to catch up: more than 50 chunks subtracts
					// 2, more than 100 another 3 (or forces -3 in streamMode 1), more than 150
					// another 10. At a queue of 120, a wait of 28 becomes 23.
					if(size > 50) {
						waitTime -= 2;
					}

					if(size > 100) {
						waitTime -= 3;
						if(streamMode == 1) {
							waitTime = -3;
						}
					}

					if(size > 150) {
						waitTime -= 10;
					}
					
					
					// A positive wait first uses up audioCredit: credit 30 against wait 23 leaves
					// credit 7 and a 1 ms wait, while credit 10 gives a 13 ms wait and credit 0. A
					// negative wait is added to the credit and becomes 0.
					long timeCompensating = waitTime;
					if(timeCompensating > 0) {
						if(audioCredit > timeCompensating) {
							audioCredit -= timeCompensating;
							waitTime = 1;
						}
						else {
							waitTime = timeCompensating - audioCredit;
							audioCredit = 0;
						}
					}
					else {
						audioCredit += -timeCompensating;
						waitTime = 0;
					}
					
				}
				else {
					// The other pacing branch wraps offsets at 32767 and scales the gap by 1000 /
					// (60 + (size / 10) * 10); a gap of 2 with 35 queued gives 2000 / 90 = 22 ms.
					if(lastTimestamp > iFrame.fileOffset) {
						baseRate = 32767 - lastTimestamp + iFrame.fileOffset;
					}
					else {
						baseRate =  iFrame.fileOffset - lastTimestamp;
					}
					waitTime = baseRate * 1000 / (60 + (size / 10) * 10);
				}
			}
			lastTimestamp = iFrame.fileOffset;
	
			
			// The first three frames after a reset wait a fixed 5 ms; waits over two seconds are
			// cut to one second.
			if(warmupFrames < 3) {
				waitTime = 5;
			}
			
			if(waitTime > 2000){				//2S is too long
				waitTime = 1000;
			}
			
			// If the real time since the last paced frame exceeded that frame's expected gap, the
			// overrun is added to audioCredit; an expected gap of 33 with 50 ms real time adds 17.
			long nowPaced = System.currentTimeMillis();
			if(lastPacedTime != 0) {
				long delta = nowPaced - lastPacedTime;
				if(delta > lastFrameDelay) {
					audioCredit += delta - lastFrameDelay;
				}
			}
			lastFrameDelay = baseRate;
			lastPacedTime = nowPaced;
		}
		else if(refreshPending != 0) {
			lastPacedTime = 0;
			lastFrameDelay = 0;
			refreshPending = 0;
			drawCells(g, -1);			
			scheduleClockUpdate(g);
		}
		
		debtMillis = 0;
		
		// While frozen, the pacing reference is cleared so the first frame after resuming is not
		// delayed, and run() gets a 200 ms step.
		if(pausedFlag == 1) {
			lastTimestamp = 0;
			return 200;
		}
		
		if(waitTime > 2000) {
			return 1000;
		}
		else {
			return waitTime;
		}
	}
	
	
	/**
	 * Playback pump: takes one chunk per call unless paused, renders it according to the playback
	 * mode, and paces on the 4-byte chunks.
	 */
	private long pumpPlaybackFrames(Graphics g)
	{
		long waitTime = 0;
		
		applyPendingChanges(g);
		// The end-of-stream message needs the last 4-byte chunk to have carried a value above 1
		// and the queue to be empty; the counter is then cleared so the message is shown once.
		if(eofCounter > 1 && frameQueue.isEmpty() && System.currentTimeMillis() - lastActivity > 3) {
			lastActivity = System.currentTimeMillis();
			eofCounter = 0;
			showStatusText("Playback has reached end of stream, try another date time");
		}	

		if(!frameQueue.isEmpty() && playbackMode != SPEED_PAUSE) {
			RecordChunk iFrame = (RecordChunk) frameQueue.remove(0);
			int decoded = -1;
			eofCounter = 0;
			
			if(iFrame == null) {
				return 0;
			}
			
			// Only playback chunks (typeFlags 0x8000) from the current send sequence are used
			// here; anything else returns 1 ms.
			if((iFrame.typeFlags & 0x8000) == 0) {
				return 1;
			}
			
			if(iFrame.sourceId != dvrSession.getSendSeq()) {
				return 1;
			}
			
			if(0 == playFrameStart) {
				playFrameStart = System.currentTimeMillis();
			}
			
			long s1 = System.currentTimeMillis();
			
			if(iFrame.dataSize > 4) {
				if((iFrame.typeFlags & 0x10) != 0) {
					audioQueue.add(iFrame);
					return 0;
				}
				decoded = decodeFrame(iFrame);
			}
			else if(iFrame.dataSize ==  4) {
				byte [] buf = iFrame.buffer.toByteArray();
				eofCounter = (buf[0] & 0x000000FF);
				eofCounter = eofCounter | (((int)buf[1] & 0x000000FF) << 8);
				eofCounter = eofCounter | (((int)buf[2] & 0x000000FF) << 16);
				eofCounter = eofCounter | (((int)buf[3] & 0x000000FF) << 24);
				
				lastActivity = System.currentTimeMillis();
			}
			
			iFrame.buffer.reset();
			iFrame.buffer = null;
			
			// Forward modes render every decoded frame. Rewind modes render only frames with
			// extraLength bit 0x01 clear when archiveFlag is set, or frames whose flags are 0 when
			// it is not.
			if(decoded > 0 && ((playbackMode & 0xF00) == 0
					|| (archiveFlag != 0 && (iFrame.extraLength & 0x01) == 0)
					|| (archiveFlag == 0 && iFrame.flags == 0))) {
				renderFrame(g, iFrame.channelId, decoded);
				drawCells(g, iFrame.channelId);
				refreshPending = 0;
			}
			
			
			// Each 4-byte chunk closes a 33 ms step measured from the first chunk after the
			// previous one. At 20 ms elapsed with a 5 ms debt the wait is 8 and the debt 0; at 45
			// ms the debt grows by 12 and there is no wait.
			if(iFrame.dataSize ==  4) {
				
				long elapsed = System.currentTimeMillis() - playFrameStart;

				if(elapsed < 33) {
					long compensateTime = 33 - elapsed;
					if(debtMillis > compensateTime) {
						debtMillis -= compensateTime;
						waitTime = 1;
					}
					else {
						waitTime = compensateTime - debtMillis;
						debtMillis = 0;
					}
				}
				else {
					debtMillis += elapsed - 33;
				}
				// This date is what the clock, bookmarks, step jumps and playback restarts use as
				// the current playback position.
				lastFrameTime = iFrame.getStartDate();
				
				playFrameStart = 0;
				scheduleClockUpdate(g);
			}
			else if(decoded == 0) {
				waitTime = 10;
			}

		}
		else {
			if(refreshPending != 0) {
				refreshPending = 0;
				drawCells(g, -1);
				scheduleClockUpdate(g);
			}
		}
		
		// Keeps the live pacing reference cleared, so switching back to live does not measure a
		// gap against old offsets.
		lastTimestamp = 0;
		return waitTime;		
	}

	
	/**
	 * Closes the open output stream, deletes every temporary .264 file and clears both parallel
	 * lists; it runs after a save, on cancel and on errors.
	 */
	private void deleteBackupFiles()
	{
		try {
			if(null != backupStream) {
				backupStream.close();
				backupStream = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		for(int i = 0; i < backupFiles.size(); i++) {
			File mp4File = (File)backupFiles.elementAt(i);
			mp4File.delete();
		}
		backupFiles.clear();
		backupArgs.clear();
	}
	
	
	/**
	 * Appends one video chunk of the backup channel to the current temporary file and returns 0,
	 * or -2 after an error, having already deleted all partial files. The caller turns -2 into tag
	 * 100, which ends the backup without saving.
	 */
	private int writeBackupFrame(RecordChunk iFrame)
	{
		try {
			
			byte [] h264Buffer = iFrame.buffer.toByteArray();

			//swap byte order of every 32-bit word
			if((iFrame.extraLength & 0x02) == 0) {
				XDecoder.reverseWords(h264Buffer, h264Buffer.length);
			}
			// The low five bits of header byte 7 act as a stream id. Each change of id starts a
			// new temporary file and records its MP4Box arguments at the same index.
			int streamId = h264Buffer[7] & 0x1F;
			
			if(streamId != lastStreamId) {
				lastStreamId = streamId;
				File mp4File = File.createTempFile("DVR_BACKUP", ".264");
				backupFiles.add(mp4File);
				if(null != backupStream) {
					backupStream.close();
					backupStream = null;
				}
				backupStream = new FileOutputStream(mp4File);
				// When header bytes 4 and 7 match either pattern, MP4Box gets an extra -par option
				// for this file; otherwise an empty argument string keeps the lists aligned.
				if((h264Buffer[4] & 0x00FF) == 0x0080 && h264Buffer[7] == 1) {
					backupArgs.add(" -par 1=22:45");
				}
				else if((h264Buffer[4] & 0x00FF) == 0x0090 && ((h264Buffer[7] & 0x10) != 0)) {
					backupArgs.add(" -par 1=22:45");
				}
				else {
					backupArgs.add("");
				}
			}
			//write to file
			backupStream.write(h264Buffer, 0,  h264Buffer.length);
			h264Buffer = null;

			
		} catch (Exception e) {
			e.printStackTrace();
			deleteBackupFiles();
			return -2;
		}
		
		return 0;
	}
	
	/**
	 * Muxes each temporary file into an .mp4 with MP4Box and removes the temporary files whether
	 * or not that works; errors end up in the status bar.
	 */
	private void finishBackupFile(Graphics g)
	{
		try {
			
			if(backupStream != null) {
				backupStream.close();
				backupStream = null;
			}
			
			// The frame rate passed to MP4Box is frames counted over the A-B span plus one second:
			// A and B 59 s apart give 60 s, and 1800 frames give 30. The count covers every chunk
			// over 4 bytes inside the range.
			long durationInSeconds = (rangeEnd.getTime() - rangeStart.getTime()) / 1000 + 1;
			long fps = backupFrames / durationInSeconds;
			
			for(int i = 0; i < backupFiles.size(); i++) {
				//add".mp4" to the backupFileName
				String mp4FileName = backupFileName.endsWith(".mp4") ? backupFileName : backupFileName + ".mp4";
				if(backupFiles.size() > 1) {
					int k = backupFileName.lastIndexOf('.');
					if(k <= backupFileName.lastIndexOf(File.separatorChar)) {
						k = backupFileName.length();
					}
					mp4FileName = backupFileName.substring(0, k) + "(" + (i + 1) + ").mp4"; 
				}
				
			// The command is built as an array so paths with spaces stay single arguments: tool
			// -add <tmp> [extra args] -fps <n> <output>.
			Vector command = new Vector();
			command.add(mp4boxFile.getAbsolutePath());
			command.add("-add");
			command.add(((File)backupFiles.elementAt(i)).getAbsolutePath());
			String extraArgs = ((String)backupArgs.elementAt(i)).trim();
			if(extraArgs.length() > 0) {
				String [] parts = extraArgs.split("\\s+");
				for(int j = 0; j < parts.length; j++) {
					command.add(parts[j]);
				}
			}
			command.add("-fps");
			command.add("" + fps);
			command.add(mp4FileName);
			String [] cmdArray = new String [command.size()];
			command.copyInto(cmdArray);
			Process process = Runtime.getRuntime().exec(cmdArray);
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
		
			String line;
			// Progress is read from the tool's error stream. The number between the last '(' and
			// the last '/' of an "Importing" or "ISO File" line is the percentage, so a line
			// ending in "(45/100)" shows 45%. Keep-alives continue while the tool runs.
			while((line = reader.readLine()) != null) {
				if(line.startsWith("Importing")) {
					int e = line.lastIndexOf('(');
					int p = line.lastIndexOf('/');
					int percent = Integer.parseInt(line.substring(e + 1, p));
					drawBackupProgress(g, null, percent, "Importing... " + percent + "%");
					videoPanel.refresh();
				}
				else if(line.startsWith("ISO File")) {
					int e = line.lastIndexOf('(');
					int p = line.lastIndexOf('/');
					int percent = Integer.parseInt(line.substring(e + 1, p));
					drawBackupProgress(g, null, percent, "Writing... " + percent + "%");
					videoPanel.refresh();
				}
				this.maybeKeepAlive();
			}
			reader.close();
			// A nonzero exit code becomes an IOException, which the catch below reports after
			// deleting the temporary files.
			if(process.waitFor() != 0) {
				throw new IOException("MP4Box could not write " + mp4FileName);
			}
			}
			deleteBackupFiles();
						
		} catch (Exception e) {
			deleteBackupFiles();
			e.printStackTrace();
			showStatusText("Backup save error: " + e.getLocalizedMessage());
		}
	}

	
	/**
	 * Tags 0 and 1 keep the backup going and ask for a 5 ms step. Any higher tag stops the stream;
	 * only 3 (past B) saves the file, while 4 (cancel), 100 (write error) and other status values
	 * discard it. All backup state is then cleared and playback restarts at lastFrameTime in state
	 * 1, with a 300 ms step.
	 */
	private int stopBackupFlow(int tag, Graphics g)
	{
		if(tag > 1) {
			stopStream();
			if(3 == tag) {
				finishBackupFile(g);
			}
			this.rangeStart = null;
			this.rangeEnd = null;
			this.backupFileName = null;
			backupTotal = 0;
			backupPhase = 0;
			spinnerIndex = 0;
			spinnerTime = 0;
			
			lastStreamId = -1;
			backupFrames = 0;
			deleteBackupFiles();			
			enableSliders();
			
			playbackState = 1;
			resyncCount++;
			this.startPlayback();
			return 300;
		}
		else {
			return 5;
		}
	}

	
	/**
	 * Backup pump: writes the chosen channel's video between A and B to temporary files and
	 * decides each step whether to continue, save or stop.
	 */
	private long pumpBackupFrames(Graphics g)
	{
		long result = 0;
		
		applyPendingChanges(g);
		
		// An empty queue waits a second, unless a cancel is pending, which stops the backup at
		// once.
		if(frameQueue.isEmpty()) {
			//wait
			if(backupPhase > 0) {
				stopBackupFlow(4, g);
			}
			result = 1000;
		}
		else {
			
			RecordChunk iFrame = (RecordChunk) frameQueue.remove(0);
			
			
			if(iFrame == null) {
				return 0;
			}
			
			if((iFrame.typeFlags & 0x8000) == 0) {
				iFrame.buffer.reset();
				iFrame.buffer = null;
				result = 1;
			}
			else {
				if(iFrame.sourceId != dvrSession.getSendSeq()) {
					return 1;
				}
				
				Date current = iFrame.getStartDate();
				
				// Chunks before A are dropped; they can arrive because the stream starts from the
				// requested time and runs forward.
				if(current.before(this.rangeStart)) {
					iFrame.buffer.reset();
					iFrame.buffer = null;
					result = 1;
				}
				else {
					int state = 0;
					if(iFrame.dataSize > 4) {
						// Only video chunks of backupChannel are written, but every chunk over 4
						// bytes counts toward the frame total and the byte total shown in the
						// dialog.
						if(iFrame.channelId == backupChannel && (iFrame.typeFlags & 0x10) == 0) {
							//write frame to file
							if(this.writeBackupFrame(iFrame) != 0) {
								state = 100;
							}
						}
						
						backupFrames++; 
						
						backupTotal += iFrame.dataSize;
						drawBackupProgress(g, current, backupTotal, null);
					}
					else if(iFrame.dataSize ==  4) {
						byte [] buf = iFrame.buffer.toByteArray();
						if(0 == state) {
							state = buf[0] & 0x000000FF;
							state = state | (((int)buf[1] & 0x000000FF) << 8);
							state = state | (((int)buf[2] & 0x000000FF) << 16);
							state = state | (((int)buf[3] & 0x000000FF) << 24);
						}
					}

					
					// The first chunk dated after B finishes the backup with tag 3, which saves
					// the file. A pending cancel (backupPhase) overrides every other tag with 4.
					if(current.after(rangeEnd)) {
						state = 3;
					}
					
					iFrame.buffer.reset();
					iFrame.buffer = null;
					
					if(backupPhase > 0) {
						state = 4;
					}
					
					result = stopBackupFlow(state, g);
				}
			}
		}
		
		return result;
	}
	
	
	/**
	 * Sends pendingFetchCount to the DVR as the next record request; failures are only logged.
	 */
	private void requestPlaybackData()
	{
		try {
			if(dvrSession != null) {
				dvrSession.sendIntValue(pendingFetchCount);
			}
		} catch (Exception e) {
			DebugLog.logException("REQ PB DATA", e);			
		}
	}
	
	
	/**
	 * Flow control for playback and backup, with a batch of 100 in streamMode 1 and fetchBatchSize
	 * otherwise. With a batch of 200: when nothing is outstanding and the queue holds 150, 200 is
	 * requested; once the queue reaches 200, a 0 is sent and nothing counts as outstanding.
	 */
	private void maybeRequestMoreData()
	{
		if(playbackState != 0) {
			int fetch = streamMode == 1 ? 100 : DvrLiveViewer.fetchBatchSize;
			//request remaining records
			if(pendingFetchCount == 0 && frameQueue.size() < fetch) {
				pendingFetchCount = fetch;
				this.requestPlaybackData();
			}
			if(pendingFetchCount >= fetch && frameQueue.size() >= fetch) {
				pendingFetchCount = 0;
				this.requestPlaybackData();
			}
		}		
	}
	
	
	/**
	 * The first call only records the time; after that a heartbeat goes out when more than five
	 * seconds have passed since the last one.
	 */
	private void maybeKeepAlive()
	{
		long now = System.currentTimeMillis();
		if(now - lastKeepAliveTime > 5000) {
			if(lastKeepAliveTime != 0) {
				keepAlive();
			}
			lastKeepAliveTime = System.currentTimeMillis();
		}		
	}
	
	
	/**
	 * Video thread: one pump per pass, then a sleep chosen from the session, pause and queue
	 * state, a canvas refresh and a flow-control check. Exceptions in a pass are logged and the
	 * loop goes on until running is cleared.
	 */
	@Override
	public void run() {

		Graphics g = canvasImage.getGraphics();

		while(running) {
			try {
				g.setColor(Color.green);
				long waitTime = pumpFrame(g);
				
				// Sleep rules: 300 ms without a session or while playback is paused, 33 ms with an
				// empty queue, 3 ms for a zero hint, the hint itself when positive, and 10 ms when
				// it is negative.
				if(sessionCount <= 0) {
					Thread.sleep(300);
				}
				else if(playbackState > 0 && playbackMode == SPEED_PAUSE) {
					Thread.sleep(300);
				}
				else if(null == frameQueue) {
					Thread.sleep(200);
				}
				else if(frameQueue.isEmpty()) {
					Thread.sleep(33);
				}
				else if(waitTime == 0) {
					Thread.sleep(3);
				}
				else {
					if(waitTime > 0) {
						Thread.sleep(waitTime);
					}
					else {
						Thread.sleep(10);
					}
				}				
				videoPanel.refresh();
				maybeRequestMoreData();
			} catch (Exception e) {
				DebugLog.logException("Video RunLoop", e);
			}
			maybeKeepAlive();
		}
			
		g.dispose();
		g = null;
		
		frameQueue.removeAllElements();
	}

	/**
	 * A null message becomes an empty string, so the status bar keeps its current text.
	 */
	void postStatus(int code, String msg)
	{
		postStatusEvent(code, msg == null ? "" : msg);
	}

	void postEvent(int code)
	{
		postStatusEvent(code, null);
	}

	private void showStatusText(String status)
	{
		postStatus(EVENT_STATUS, status);
	}

	/**
	 * Stops whichever stream is active, playback or live; it does nothing without a logged-in
	 * session.
	 */
	public void stopStream() {
		if(sessionCount == 0) {
			return;
		}
		if(playbackState > 0) {
			stopPlaybackStream();
		}
		else {
			stopLiveStream();
		}
	}


	/**
	 * Stops the stream and marks a restart. The video thread then sees the layout change in
	 * applyPendingChanges and requests the new stream.
	 */
	public void setLayoutMode(int mode)
	{   
		layoutMode = mode;
		stopStream();
		pendingRestart++;
	}

	
	void resetPtzSpeed()
	{
		ptzSpeed = 0;
	}
	
	
	/**
	 * Browser entry point; initSkin reads the skin name from the page parameter and places
	 * everything from the skin file.
	 */
	@Override
	public void init()
	{
		Dimension d = getSize();
		initSkin(d.width, d.height, null);
	}


	/**
	 * Maps a click to a channel using the same cell layout as drawCells. In 3x3 on a 900x600
	 * panel, (650, 250) is column 2, row 1, so the channel is (pageOffset + 5) % 16;
	 * single-channel view always returns the focus channel.
	 */
	int channelAt(int x, int y)
	{
		int start = 0;
		int cols = 4;
		int rows = 4;
		
		if(focusChannel >= 0) {
			return focusChannel;
		}
		
		if(this.gridMode == 1) {
			start = pageOffset;
			cols = 2;
			rows = 2;
		}
		else if(this.gridMode == 2) {
			start = pageOffset;
			cols = 3;
			rows = 3;
		}
		
		int cellWidth = videoPanel.getSize().width / cols; 
		int cellHeight = videoPanel.getSize().height / rows; 
		
		int ch = x / cellWidth;
		int cv = y / cellHeight;
		
		return (start + ch + cv * cols) % 16;
	}
	
	
	/**
	 * Audio only exists in single-channel view. Both toggles restart the stream through
	 * refreshView so that the new request includes or leaves out the audio channel.
	 */
	final void turnAudioOff()
	{
		if(audioOn > 0) {
			audioOn = 0;
			//refresh stream if audio enabled
			this.refreshView();		 
		}
	}
	
	
	final void turnAudioOn()
	{
		if(audioOn == 0 && focusChannel >= 0) {
			audioOn = 1;
			this.refreshView();		
		}
	}
	
	final void disableSliders() 
	{
		brightnessSlider.setEnabled(false);
		contrastSlider.setEnabled(false);
		saturationSlider.setEnabled(false);
		timeSlider.setEnabled(false);
	}

	/**
	 * Also clears backupChannel, which removes the yellow backup frame when a backup ends.
	 */
	private void enableSliders() 
	{
		brightnessSlider.setEnabled(true);
		contrastSlider.setEnabled(true);
		saturationSlider.setEnabled(true);
		timeSlider.setEnabled(true);
		backupChannel = -1;
	}
	
	/**
	 * Rebuilds the state-dependent popup before showing it: the PIP submenu with one entry per
	 * channel (the focus channel disabled), plus enablement for grids, audio, playback, bookmarks
	 * and backup. A backup in progress (state below 0) disables most entries except Cancel.
	 */
	void showChannelPopup(MouseEvent e)
	{
		clickedChannel  = channelAt(e.getX(), e.getY());
		
		if(focusChannel >= 0 && playbackState >= 0) {
			this.pipMenu.setEnabled(true);
		}
		else {
			this.pipMenu.setEnabled(false);
		}
		pipMenu.removeAll();
		
		ActionListener actionListener = new PipMenuListener(this);
	
		MenuItem item;
		item = new MenuItem("Turn off");
		item.setActionCommand("off");
		item.addActionListener(actionListener);

		if(this.secondChannel < 0 || playbackState < 0) {
			item.setEnabled(false);
		}
		
		pipMenu.add(item);

		item = new MenuItem("Toggle");
		item.setActionCommand("toggle");
		item.addActionListener(actionListener);
		pipMenu.add(item);
		if(this.secondChannel < 0 || playbackState < 0) {
			item.setEnabled(false);
		}		
		
		if(channelCount < 12 || playbackState < 0) {
			grid4x4Item.setEnabled(false);			
		}
		
		if(channelCount < 8 || playbackState < 0) {
			grid3x3Item.setEnabled(false);			
		}
		
		if(!this.audioFailed &&
			 focusChannel >= 0 && playbackState >= 0) {
			this.audioMenu.setEnabled(true);
			if(audioOn > 0) {
				this.audioOnItem.setEnabled(false);
				this.audioOffItem.setEnabled(true);
			}
			else {
				this.audioOnItem.setEnabled(true);
				this.audioOffItem.setEnabled(false);
			}
		}
		else {
			this.audioMenu.setEnabled(false);
		}
		
		if(playbackState < 0) {
			this.rotateUpItem.setEnabled(false);
			this.rotateDownItem.setEnabled(false);
		}
		else {
			this.rotateUpItem.setEnabled(true);
			this.rotateDownItem.setEnabled(true);
		}
		
		// In playback the Playback menu offers relative steps from the current position; in live
		// view it offers starts a fixed time before the latest recording.
		playbackMenu.removeAll();
		if(playbackState > 0) {
			playbackMenu.add(this.back10SecItem);
			playbackMenu.add(this.back1MinItem);
			playbackMenu.add(this.back10MinItem);
			playbackMenu.addSeparator();
			playbackMenu.add(this.fwd10SecItem);
			playbackMenu.add(this.fwd1MinItem);
			playbackMenu.add(this.fwd10MinItem);			
		}
		else {
			playbackMenu.add(this.play1HourItem);
			playbackMenu.add(this.play30MinItem);
			playbackMenu.add(this.play10MinItem);
			playbackMenu.add(this.play1MinItem);			
		}
		
		if(playbackState >= 0) {
			this.snapshotItem.setEnabled(true);
			if(recordingsFlag != 0) {
				this.playbackMenu.setEnabled(true);
			}
			else {
				this.playbackMenu.setEnabled(false);
			}		
		}
		else {
			this.snapshotItem.setEnabled(false);
			this.playbackMenu.setEnabled(false);
		}
		
		if(playbackState > 0) {
			this.bookmarksMenu.setEnabled(true);
		}
		else {
			this.bookmarksMenu.setEnabled(false);
		}
		
		
		if(gridMode != GRID_2X2 && playbackState >= 0) {
			grid2x2Item.setEnabled(true);
		}
		else {
			grid2x2Item.setEnabled(false);
		}

		if(gridMode != GRID_3X3 && playbackState >= 0) {
			grid3x3Item.setEnabled(true);
		}
		else {
			grid3x3Item.setEnabled(false);
		}

		if((focusChannel < 0 && gridMode == GRID_4X4)|| playbackState < 0) {
			grid4x4Item.setEnabled(false);
		}
		else {
			grid4x4Item.setEnabled(true);
		}
		
		if(focusChannel < 0 && playbackState >= 0) {
			popupChannelItem.setEnabled(true);
		}
		else {
			popupChannelItem.setEnabled(false);
		}
		
		if(playbackState == 0) {
			this.backupMenu.setEnabled(false);
		}
		else {
			this.backupMenu.setEnabled(true);
		}
		
		if(rangeStart == null) {
			setAItem.setLabel("Set A: --:--:--");
		}
		
		if(rangeEnd == null) {
			setBItem.setLabel("Set B: --:--:--");
		}
		
		if(playbackState < 0) {
			setAItem.setEnabled(false);
			setBItem.setEnabled(false);
			copyAbItem.setEnabled(false);
			cancelItem.setEnabled(true);
		}
		else {
			setAItem.setEnabled(true);
			setBItem.setEnabled(true);
			copyAbItem.setEnabled(true);
			cancelItem.setEnabled(true);
		}
		
		for(int i = 0; i < channelCount; i++) {		
			String camName = (String)channelNames.get("" + i);
			if(camName == null) {
				camName = "Camera " + (i + 1);
			}
			item = new MenuItem(camName);
			pipMenu.add(item);
			if(i == focusChannel) {
				item.setEnabled(false);
			}

			// The PIP listener gets the channel index as its action command, or "off" or "toggle"
			// for the two fixed entries.
			item.setActionCommand("" + i);
			item.addActionListener(actionListener);
		}

		
		popupMenu.show(e.getComponent(), e.getX(), e.getY());
	}
	
	
	/**
	 * Looks up the image file for a skin key and reads it from skin/<skinName>/ relative to
	 * XDecoder's class; a missing key or a failed read returns null, so callers skip that element.
	 */
	Image loadSkinImage(String name)
	{
		String srcFile = skinProperties.getProperty(name);
		if(null == srcFile) {
			return null;
		}
		
		URL imageUrl = XDecoder.class.getResource("skin/" + skinName + "/" + srcFile);
		try {
			return ImageIO.read(imageUrl);
		} catch (Exception e) {
			DebugLog.logException("Res Image", e);
			return null;
		}		
	}
	
	/**
	 * Returns -1 for a missing key; buildControls treats a negative x as "not in this skin". A
	 * value that is not a number throws NumberFormatException.
	 */
	int getSkinInt(String name)
	{
		String s;
		s = skinProperties.getProperty(name);
		if(null == s) {
			return -1;
		}
		return Integer.parseInt(s);
	}
	
	String getSkinString(String name)
	{
		return skinProperties.getProperty(name);
	}

	
	/**
	 * Draws only the skin background; the video itself is shown by the VideoCanvas child.
	 */
	@Override
	public void paint(Graphics g)	//main thread
	{
		if(null == backgroundImage){
			try {
				// getParameter throws when the applet runs without a browser stub, as under main;
				// the catch then picks the background by operating system.
				if (null == getParameter("port")) {
					System.out.println("app context..");
				}
				backgroundImage = loadSkinImage("background_win");
			}
			catch (Exception e) {
				if(System.getProperty("os.name").indexOf("Mac") != -1) {
					backgroundImage = loadSkinImage("background_mac");
				} else {
					backgroundImage = loadSkinImage("background_win");
				}
			}
		}
		
		if(null != backgroundImage) {
			g.drawImage(backgroundImage, 0, 0, this);
		}
	}
	
	
	@Override
	public void update(Graphics g)
	{
		paint(g);
	}

	
	/**
	 * Reads the skin name and skin file, creates the canvas and VideoCanvas at the liveview
	 * bounds, places the controls, builds the popup menu and wires the listeners. Posting
	 * EVENT_START last means the threads start only after the canvas exists.
	 */
	public void initSkin(int windowWidth, int windowHeight, String chosenSkin)
	{
		try {
			// Without a page parameter, or outside a browser where getParameter throws, the catch
			// falls back to the "type8" skin.
			if(null == chosenSkin) {
				//a page without the skin parameter gives null, which takes the default skin below
				this.skinName = Objects.requireNonNull(getParameter("skin"));
			}
			else {
				this.skinName = chosenSkin;
			}
		} catch (Exception e) {			
			System.out.println("use default skin...");
			this.skinName = "type8";
		}
	
		
		InputStream in;
		try {
			in = XDecoder.class.getResource("skin." + this.skinName).openStream();
			skinProperties.load(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		setLayout(null);
		//no disk cache for the skin images: an applet's sandbox may not write temporary files
		ImageIO.setUseCache(false);
		
		int x, y, w, h;
		
		x = this.getSkinInt("liveview_x");
		y = this.getSkinInt("liveview_y");
		w = this.getSkinInt("liveview_w");
		h = this.getSkinInt("liveview_h");
		
		// The canvas is created only once, so a later initSkin keeps the first liveview size.
		if(null == canvasImage) {
			this.canvasImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		}
		videoPanel =  new VideoCanvas(canvasImage);
		add(videoPanel);
		videoPanel.setSize(w, h);
		videoPanel.setBounds(x, y, w, h);
		
		buildControls(this);
		
		this.audioMenu.add(audioOnItem);
		this.audioMenu.add(audioOffItem);
		
		
		popupMenu.add(popupChannelItem);
		popupMenu.addSeparator();
		popupMenu.add(rotateUpItem);
		popupMenu.add(rotateDownItem);
		popupMenu.addSeparator();
		popupMenu.add(this.grid2x2Item);
		popupMenu.add(this.grid3x3Item);
		popupMenu.add(this.grid4x4Item);
		popupMenu.addSeparator();
		
		
		
		popupMenu.add(this.playbackMenu);
		popupMenu.addSeparator();
		
		for(int i = 0; i < bookmarkMenus.length; i++) {
			MenuItem setItem = new MenuItem("Set this time");
			MenuItem playItem = new MenuItem("Play this time");
			bookmarkMenus[i].add(setItem);
			bookmarkMenus[i].addSeparator();
			bookmarkMenus[i].add(playItem);
			setItem.addActionListener(new SetBookmarkListener(this, i));
			playItem.addActionListener(new PlayBookmarkListener(this, i));			
			this.bookmarksMenu.add(bookmarkMenus[i]);
		}
		this.bookmarksMenu.addSeparator();
		this.bookmarksMenu.add(clearBookmarksItem);
		
		this.popupMenu.add(bookmarksMenu);
		popupMenu.addSeparator();
		popupMenu.add(this.snapshotItem);
		popupMenu.addSeparator();
		
		this.backupMenu.add(setAItem);
		this.backupMenu.add(setBItem);
		this.backupMenu.addSeparator();
		this.backupMenu.add(copyAbItem);
		this.backupMenu.addSeparator();
		this.backupMenu.add(cancelItem);
		
		popupMenu.add(this.backupMenu);
		
		popupMenu.addSeparator();
		popupMenu.add(pipMenu);
		popupMenu.addSeparator();
		popupMenu.add(audioMenu);
		add(popupMenu);

		
		snapshotItem.addActionListener(new SnapshotListener(this));
		this.clearBookmarksItem.addActionListener(new ClearBookmarksListener(this));
		
		this.setAItem.addActionListener(new MarkAListener(this));
		this.setBItem.addActionListener(new MarkBListener(this));
		this.copyAbItem.addActionListener(new SaveClipAction(this));	
		this.cancelItem.addActionListener(new ResetRangeAction(this));
		
		
		this.play1HourItem.addActionListener(new Play1HourAgoAction(this));
		this.play30MinItem.addActionListener(new Play30MinAgoAction(this));
		this.play10MinItem.addActionListener(new Play10MinAgoAction(this));
		this.play1MinItem.addActionListener(new Play1MinAgoAction(this));
		this.back10SecItem.addActionListener(new StepBackward10SecAction(this));
		this.back1MinItem.addActionListener(new StepBackward1MinAction(this));
		this.back10MinItem.addActionListener(new StepBackward10MinAction(this));
		this.fwd10SecItem.addActionListener(new StepForward10SecAction(this));
		this.fwd1MinItem.addActionListener(new StepForward1MinAction(this));
		this.fwd10MinItem.addActionListener(new StepForward10MinAction(this));
		
		audioOnItem.addActionListener(new AudioOnActionListener(this));
		audioOffItem.addActionListener(new AudioOffActionListener(this));
		
		this.popupChannelItem.addActionListener(new PopupChannelListener(this));
		
		rotateUpItem.addActionListener(new RotateUpListener(this));
		rotateDownItem.addActionListener(new RotateDownListener(this));
		

		grid2x2Item.addActionListener(display2x2Listener);
		grid3x3Item.addActionListener(this.display3x3Listener);
		grid4x4Item.addActionListener(display4x4Listener);

		
		videoPanel.addMouseListener(new ViewerMouseAdapter(this));
		
		// canvasRegion matches the skin's liveview size and is the area that drawCells lays cells
		// out in.
		canvasRegion.top = 0;
		canvasRegion.left = 0;
		canvasRegion.right = w;
		canvasRegion.bottom = h;
		
		postEvent(EVENT_START);
	
	}

	
	/**
	 * A slot index stores a copy of the current time (the newest live chunk or the last playback
	 * position) and labels the menu, for example "2. 13:05:09". A negative index clears all five
	 * slots.
	 */
	final void setBookmark(int index)
	{
		if(sessionCount == 0) return;
		if(index >= 0) {
			Date t = (playbackState == 0 ? firstFrameTime : lastFrameTime);
			this.bookmarkTimes[index] = new Date(t.getTime());
			this.bookmarkMenus[index].setLabel("" + (index + 1) + ". " + timeOnlyFormat.format(t));
		}
		else {
			//clear bookmarks
			for(int i = 0; i < this.bookmarkTimes.length; i++) {
				this.bookmarkTimes[i] = null;
				this.bookmarkMenus[i].setLabel("" + (i + 1) + ". --:--:--");	
			}
		}
	}


	/**
	 * Only works from live view with a session. It stores how far before the latest recording to
	 * start, enters playback state 2 and asks for playback info; EVENT_PLAYBACK_INFO then starts
	 * at latestRecordTime minus the offset (600 s gives ten minutes before).
	 */
	final void setSeekSeconds(int seconds)
	{
		if(sessionCount == 0) {
			return;
		}
		if(playbackState != 0) {
			return;
		}
		seekMillis = seconds * 1000;
		resetPtzSpeed();
		enterPlayback();
		requestPlaybackInfo();
	}

	
	
	/**
	 * Restarts playback at a stored bookmark; empty slots and live view are ignored.
	 */
	final void recallBookmark(int index)
	{
		if(sessionCount == 0) return;
		if(playbackState > 0 && lastFrameTime != null) {
			if(bookmarkTimes[index] == null) {
				return;
			}
			jumpDate = bookmarkTimes[index];
			this.startPlayback();
		}
	}
	
	/**
	 * Restarts playback the given number of seconds before the last playback position.
	 */
	final void jumpBackSeconds(int seconds)
	{
		if(playbackState > 0 && lastFrameTime != null) {
			jumpDate = new Date(lastFrameTime.getTime() - seconds * 1000);
			this.startPlayback();
		}
	}

	
	
	/**
	 * Applet stop only halts the stream; the connection and threads remain until destroy or an
	 * explicit disconnect.
	 */
	@Override
	public void stop()
	{
		this.stopStream();
	}
	
	
	/**
	 * Clears running first so both loops can end, stops the stream, disconnects the client, then
	 * waits up to two seconds for each thread. sessionCount ends at 0 on every path.
	 */
	void disconnect(boolean waitThread)
	{
		if(running == false) {
			return;
		}
		running = false;
		try {
			if(dvrSession != null) {
				stopStream();
				pausedFlag = 0;
				pendingRestart++;
				dvrSession.disconnect();
			}
			sessionCount = 0;
			videoThread.join(2000);
			audioThread.join(2000);
		} catch (Exception e) {
			sessionCount = 0;
			DebugLog.logException("Disconnect", e);
		}
		sessionCount = 0;
	}
	
	
	/**
	 * Full teardown: disconnect, empty and drop the queues, release the decoder and delete the
	 * extracted MP4Box copy.
	 */
	@Override
	public void destroy()
	{
		this.disconnect(true);
		frameQueue.removeAllElements();
		audioQueue.removeAllElements();
		dvrSession = null;
		frameQueue = null;
		audioQueue = null;
		videoThread = null;
		XDecoder.clean();
		if(mp4boxFile != null) {
			mp4boxFile.delete();
		}
		mp4boxFile = null;
	}
	
	
	/**
	 * seq 1 stops the running live stream first; seq 0 assumes it is already stopped, as after a
	 * pause. Frame rates: 30 for a single channel (7 in streamMode 1 unless specialModel), 15 for
	 * 2x2, 12 for 3x3, 6 for 4x4.
	 */
	void restartLiveStream(int seq)
	{
		if(null == dvrSession || sessionCount == 0) {
			return;
		}
		
		if(seq == 1) {
			stopLiveStream();
			pendingRestart++;
		}
		
		int capacity = 0;
		int rps;
		
		if(modelCode != 22 && modelCode != 23 && modelCode != 25) {
			if(focusChannel >= 0) {
				if(specialModel == 1) {
					rps = 30;
				}
				else if(streamMode == 1) {
					rps = 7;
				}
				else if(speedDirection == 1) {
					rps = 30;
				}
				else {
					rps = 30;
				}
			}
			else if(gridMode == 1) {
				rps = 15;
			}
			else if(gridMode == 2) {
				rps = 12;
			}
			else {
				rps = 6;
			}
		}
		else if(focusChannel < 0) {
			if(gridMode == 1) {
				rps = 15;
			}
			else if(gridMode == 2) {
				rps = 12;
			}
			else {
				rps = 6;
			}
		}
		else if(specialModel == 1) {
			rps = 30;
		}
		else if(streamMode == 1) {
			rps = 7;
		}
		else if(speedDirection == 1) {
			rps = 30;
		}
		else {
			rps = 30;
		}
		
		this.computeChannelMask();
		this.startLiveStream(capacity, streamMode == 1 ? 3 : 1, channelMask, rps);
		pausedFlag = 0;
	}
	
	
	
	/**
	 * Requests the live channels and, for a single channel with audio on and working, also sends
	 * the audio request for that channel.
	 */
	private void startLiveStream(int capacity, int mode, int mask, int rps)
	{
		try {
			this.lastStartMode = capacity;
			dvrSession.requestChannel(capacity, mode, mask, rps);
			if(!audioFailed && audioOn > 0 && focusChannel >= 0) {
				dvrSession.sendThreeByteCommand(focusChannel, streamMode == 1 ? 4 : 1, lpcmAudio ? 2 : 0);
			}
		} catch (Exception e) {
			DebugLog.logException("startLive", e);			
		}	
	}
	
	
	void startLiveView()
	{
		restartLiveStream(1);
	}
	
	/**
	 * Restarts whatever stream the current state needs: playback from the current position, or
	 * live view with the current mask.
	 */
	void refreshView()
	{
		if(sessionCount == 0) {
			return;
		}
		if(playbackState > 0) {
			this.startPlayback();
		}
		else {
			this.startLiveView();
		}
	}
	
	
	
	/**
	 * Sends the playback query; the answer comes back through onRecordList, which posts
	 * EVENT_PLAYBACK_INFO.
	 */
	public void requestPlaybackInfo() {
		try {	
			dvrSession.sendQuery();
			postStatus(EVENT_PLAYBACK_REQUEST, "Requesting playback info...");
		} catch (Exception e) {
			DebugLog.logException("PB INFO ERROR", e);
			postStatus(EVENT_PLAYBACK_INFO, "Playback information error..");
		}		
	}
	
	
	/**
	 * Start time: the one-shot jumpDate, else lastFrameTime, else earliestRecordTime. A paused
	 * mode is resumed, since a new request always plays, and resyncCount makes the video thread
	 * drop stale chunks. The first batch is requested immediately.
	 */
	void startPlayback()
	{
		try {
			Date playbackTime = this.jumpDate == null ? lastFrameTime : jumpDate;
			jumpDate = null;
			if(playbackTime == null) {
				playbackTime = earliestRecordTime;
			}
			
			if(null != playbackTime) {			
				String dateStr = compactDateFormat.format(playbackTime);
				String timeStr = compactTimeFormat.format(playbackTime);
				this.computeChannelMask();
				if(playbackMode == SPEED_PAUSE) {
					resumePlayback();
				}
				resyncCount++;
				// Audio is requested with channel focusChannel + 1 only in normal forward play
				// with audio on; otherwise 0xFF is sent in its place.
				int multiSpeedFlag = 0;
				if(!audioFailed && playbackMode == SPEED_FORWARD) {
					if(audioOn > 0) {
						multiSpeedFlag = 1;	
					}
				}
		
				dvrSession.sendRecordSettings(2,
						Integer.parseInt(dateStr, 10),
						Integer.parseInt(timeStr, 10),
						this.channelMask,
						multiSpeedFlag != 0 ? (focusChannel + 1) : 0xFF,
						playbackMode,
						speedIndex | 0x80,
						lpcmAudio ? 2 : 0);
							
				pendingFetchCount = DvrLiveViewer.fetchBatchSize;
				this.requestPlaybackData();
			}
			else {
				showStatusText("Playback start error, try another date/time...");
			}
		} catch (Exception e) {
			DebugLog.logException("PB PB DATA", e);
		}
	}

	/**
	 * Starts the stream for an A-B backup at time A, for backupChannel only, always forward;
	 * channel 5 gives mask 0x20. State -1 switches the video thread to pumpBackupFrames; on
	 * failure the state returns to 1 and the sliders are re-enabled.
	 */
	void startBackup()
	{
		try {
		Date playbackTime = this.rangeStart;
		
		if(null != playbackTime) {			
			String dateStr = compactDateFormat.format(playbackTime);
			String timeStr = compactTimeFormat.format(playbackTime);

			int mask = (1 << this.backupChannel);
			
			this.playbackState = -1;
			resyncCount++;

			dvrSession.sendRecordSettings(2,
					Integer.parseInt(dateStr, 10),
					Integer.parseInt(timeStr, 10),
					mask,
					0xFF,
					SPEED_FORWARD,
					speedIndex | 0x80,
					lpcmAudio ? 2 : 0);
						
			pendingFetchCount = DvrLiveViewer.fetchBatchSize;
			this.requestPlaybackData();
		}
		else {
			showStatusText("Backup start error, try another date/time...");
			this.playbackState = 1;
			this.enableSliders();
		}
	} catch (Exception e) {
				DebugLog.logException("PB PB DATA", e);
				this.playbackState = 1;
				this.enableSliders();
			}
	}
	
	/**
	 * Single view: the focus bit plus the PIP bit, so focus 2 with PIP 5 gives 0x24. Grid: one bit
	 * per visible cell from pageOffset, wrapping after 15, so 2x2 at offset 14 covers 14, 15, 0
	 * and 1 and gives 0xC003.
	 */
	void computeChannelMask()
	{
		if(focusChannel >= 0) {
			channelMask = (1 << focusChannel);
			if(secondChannel >= 0) {
				channelMask |= (1 << secondChannel);
			}
		}
		else {
			int mask = 0;
			int start = 0;
			int cellCount = 16;
			
			if(gridMode == 1) {
				start = pageOffset;
				cellCount = 4;
			}
			else if(gridMode == 2) {
				start = pageOffset;
				cellCount = 9;
			}
			
			int channelNo = start;
			
			for(int i = 0; i < cellCount; i++) {
				if(channelNo >= 16) {
					channelNo = 0;
				}
				
				mask |= (1 << channelNo);
				channelNo++;
			}
			
			channelMask = mask;
		}
	}
	
	
	int isFocusAllChannels()
	{
		int focusAll = 0;
		if(focusChannel < 0) {
			focusAll = 1;
		}
		
		return focusAll;
	}
	
	

	/**
	 * In playback it toggles pause and shows the status, always returning 1. In live view it stops
	 * or restarts the stream and returns the new pausedFlag; the restart uses seq 0 because the
	 * stream is already stopped.
	 */
	int togglePause() {
		if(playbackState > 0) {
			playPause();
			showPlaybackStatus();
			return 1;
		}
		else {
			if(pausedFlag == 1) {
				restartLiveStream(0);
				
				pausedFlag = 0;
			}
			else {
				//pause live view
				stopLiveStream();
				pendingRestart++;
				pausedFlag = 1;
			}
			return pausedFlag;
		}
	}

	
	
	/**
	 * Returns -1 before EVENT_START has created the client. It connects only when no session is
	 * logged in; the outcome arrives through onConnected or onNetError.
	 */
	int connectDvr() {
		if(null == dvrSession) {
			return -1;			
		}
		
		if(sessionCount == 0) {
			dvrSession.connect(loginInfo.getAddress(), loginInfo.getPort());
		}

		return 0;
	}

	
	/**
	 * keyMove 0 moves forward and any other value moves back. In single view it steps the focus,
	 * skipping the PIP channel and wrapping at channelCount: with 4 channels, focus 2 and PIP 3,
	 * forward gives 0. From 4x4 grid it switches to channel 0; 2x2 and 3x3 page by 4 or 9 cells.
	 */
	int moveFocusChannel(int keyMove) {
		if(this.channelCount <= 0) {
			return focusChannel;
		}
		
		this.postEvent(EVENT_CHANNEL_MOVED);
		
		if(focusChannel >= 0) {
			int nextChannelChoice = focusChannel;
			if(keyMove == 0) {
				nextChannelChoice++;
				if(nextChannelChoice == secondChannel) {
					nextChannelChoice++;
				}
				if(nextChannelChoice >= this.channelCount) {
					nextChannelChoice = 0;
				}
				if(secondChannel == nextChannelChoice) {
					nextChannelChoice++;
				}
				if(nextChannelChoice >= this.channelCount) {
					nextChannelChoice = 0;
				}
			}
			else {
				nextChannelChoice--;
				if(nextChannelChoice == secondChannel) {
					nextChannelChoice--;
				}
				if(nextChannelChoice < 0) {
					nextChannelChoice = this.channelCount - 1;
				}
				if(nextChannelChoice == secondChannel) {
					nextChannelChoice--;
				}
				if(nextChannelChoice < 0) {
					nextChannelChoice = this.channelCount - 1;
				}
				
			}
			nextFocusChannel = nextChannelChoice;
			this.pendingChannel = nextFocusChannel;
		}
		else if(gridMode == 0) {
			if(this.focusChannel < 0) {
				this.nextFocusChannel = 0;
				this.pendingChannel = nextFocusChannel;
			}
		}
		else if(gridMode == 1){
			//grid mode 2x2
			int offset = pageOffset;
			// Pages wrap at channelCount: with 8 channels, offset 4 + 4 = 8 becomes 0 and 0 - 4
			// becomes 4. A 4-channel unit always stays at 0.
			if(keyMove == 0) {
				offset += 4;
			}
			else {
				offset -= 4;
			}
			
			if(offset >= channelCount) {
				offset -= channelCount;
			}
			else {
				if(offset < 0) {
					offset = channelCount + offset;
				}
			}
			
			if(offset < 0) {
				offset = 0;
			}
			
			pendingChannel = channelCount == 4 ? 0 : offset;
			
		}
		else if(gridMode == 2){
			//grid mode 3x3
			
			int offset = pageOffset;
			// With 16 channels, offset 9 + 9 = 18 wraps to 2, so the next page starts at channel
			// 2.
			if(keyMove == 0) {
				offset += 9;
			}
			else {
				offset -= 9;
			}
			
			if(offset >= channelCount) {
				offset -= channelCount;
			}
			else {
				if(offset < 0) {
					offset = channelCount + offset;
				}
			}
			
			if(offset < 0) {
				offset = 0;
			}
			
			pendingChannel = offset;
		}
		else {
			System.out.println("do nothing!!");
		}
		
		return nextFocusChannel;
	}
	
	
	
	/**
	 * Sends a PTZ command for the active channel, and only when hasPtz reports that channel as
	 * PTZ-capable.
	 */
	void controlPtz(int ptzLevel, int p1, int p2) {
		if(hasPtz() > 0) {
			int ch = activePtzChannel();
			if(ch < 0) {
				return;
			}
			try {
				dvrSession.sendFourByteCommand(ch, ptzLevel, p1, p2);
			} catch (Exception e) {
				DebugLog.logException("controlPtz", e);
			}
		}
	}
	
	
	/**
	 * Maps a size to levels 1-6 at the thresholds 400, 600, 1000, 1500 and 2000; 750 gives 3.
	 */
	private int sizeToLevel(float size)
	{
		if(size < 400) {
			return 1;
		}
		else if(size < 600) {
			return 2;
		}
		else if(size < 1000) {
			return 3;
		}
		else if(size < 1500) {
			return 4;
		}
		else if(size < 2000) {
			return 5;
		}
		else {
			return 6;
		}
	}
	
	
	/**
	 * A 300x200 child over a 1024x600 parent at (100, 50) is placed at (462, 250). Without a
	 * parent nothing moves.
	 */
	void centerWindow(Window child, Frame parent)
	{
		if(parent != null) {
			Dimension d = parent.getSize();
			Dimension wd = child.getSize();
			Point p = parent.getLocation();
			child.setLocation(p.x + (d.width - wd.width) / 2, p.y + (d.height - wd.height)/2);
		}		
	}
	
	
	/**
	 * Registers the colour listener, then centres each slider; by AWT rules setValue fires no
	 * AdjustmentEvent, so centring sends nothing.
	 */
	void initSliderListeners()
	{
		brightnessSlider.addAdjustmentListener(sliderListener);
		contrastSlider.addAdjustmentListener(sliderListener);
		saturationSlider.addAdjustmentListener(sliderListener);
		
		brightnessSlider.setValue(SLIDER_RANGE / 2);
		contrastSlider.setValue(SLIDER_RANGE / 2);
		saturationSlider.setValue(SLIDER_RANGE / 2);
	}
	
	
	/**
	 * Target for PTZ and colour settings: the focus channel, else the marked channel, else the
	 * staged focus channel; -1 when none is set.
	 */
	int activePtzChannel()
	{
		int activeChannel = focusChannel;
		if(activeChannel < 0) {
			activeChannel = markedChannel;
		}
		if(activeChannel < 0) {
			activeChannel = nextFocusChannel;
		}
		
		return activeChannel;
	}
	
	/**
	 * Reads the active channel's stored brightness, contrast and saturation from XDecoder and
	 * shows them as offsets from the slider centre (5 becomes 50). setValue fires no events, so
	 * this does not write the values back.
	 */
	void refreshImageSettings()
	{
		settingsChannel  = activePtzChannel();
		if(settingsChannel < 0) {
			return;
		}
		
		brightnessValue = XDecoder.setBrightness(settingsChannel, 0, 1);
		contrastValue = XDecoder.setContrast(settingsChannel, 0, 1);
		saturationValue = XDecoder.setSaturation(settingsChannel, 0, 1);
		
		brightnessSlider.setValue(SLIDER_RANGE/2 + brightnessValue);
		contrastSlider.setValue(SLIDER_RANGE/2 + contrastValue);
		saturationSlider.setValue(SLIDER_RANGE/2 + saturationValue);
	}
	
	
	void hideControls()
	{
		timeSliderLabel.setVisible(false);
		timeSlider.setVisible(false);
		fastRewindButton.setVisible(false);
		rewindButton.setVisible(false);
		pauseButton.setVisible(false);
		forwardButton.setVisible(false);
		fastForwardButton.setVisible(false);		
		backToLiveButton.setVisible(false);
	}
	
	void showControls()
	{
		timeSliderLabel.setVisible(true);
		timeSlider.setVisible(true);
		fastRewindButton.setVisible(true);
		rewindButton.setVisible(true);
		pauseButton.setVisible(true);
		forwardButton.setVisible(true);
		fastForwardButton.setVisible(true);		
		backToLiveButton.setVisible(true);
	}
	
	
	void showPlaybackStatus()
	{
		int [] factors = new int [] {1, 1, 2, 4, 8, 16};
		if(playbackMode == SPEED_PAUSE) {
			showStatusText("Playback pause..");
		}
		else if(playbackMode == SPEED_FORWARD) {
			showStatusText("Playback forward..");
		}
		else if(playbackMode == SPEED_REWIND) {
			showStatusText("Playback rewind..");
		}
		else if(playbackMode == SPEED_FAST_FORWARD) {
			showStatusText("Playback fast forward at " + factors[speedIndex] + "x");
		}
		else if(playbackMode == SPEED_FAST_REWIND) {
			showStatusText("Playback fast rewind at " + factors[speedIndex] + "x");
		}
		else {
			showStatusText("Playback play..");
		}
		
	}
	
	
	/**
	 * Returns 1 only with a session, outside playback, when the active channel's label exists and
	 * is not NONE.
	 */
	int hasPtz() {
		if(sessionCount == 0 || playbackState > 0) {
			return 0;
		}
		
		int activeChannel = activePtzChannel();

		if(activeChannel < 0 ) {
			return 0;
		}
		
		if(channelLabels != null) {
			String type = (String)channelLabels.get("" + activeChannel);
			if(type != null && !type.equalsIgnoreCase("NONE")) {
				return 1;
			}
		}
		
		return 0;
	}	
			
	
	
	/**
	 * The pad's visibility decides the new state, so all fourteen PTZ controls are shown or hidden
	 * together.
	 */
	void togglePtzControls() {
		//show or hide the PTZ controls
		boolean show = !ptzPad.isVisible();
		Component [] ptzControls = {ptzPad, upButton, downButton, leftButton, rightButton, stopButton, zoomInButton, zoomOutButton,
				focusInButton, focusOutButton, ptzSpeedSlider, presetChoice, moveButton, setButton};
		for(int i = 0; i < ptzControls.length; i++) {
			ptzControls[i].setVisible(show);
		}
	}
	
	
	void toggleColorSliders() {
		//show or hide the colour sliders
		boolean show = !brightnessSlider.isVisible();
		brightnessSlider.setVisible(show);
		contrastSlider.setVisible(show);
		saturationSlider.setVisible(show);
	}
	
	
	/**
	 * Three tables map skin key prefixes to components. Each component is placed only when the
	 * skin defines <prefix>_x; image buttons also need a <prefix>_normal image, while the rollover
	 * image is optional.
	 */
	void buildControls(Panel panel)
	{
		ButtonEntry [] imageButtons = {
				new ButtonEntry(this, "search", searchButton),
				new ButtonEntry(this, "back_to_live", backToLiveButton),
				new ButtonEntry(this, "rotate", rotateButton),
				new ButtonEntry(this, "display", displayButton),
				new ButtonEntry(this, "freeze", freezeButton),
				new ButtonEntry(this, "ptz", ptzButton),
				new ButtonEntry(this, "color", colorButton),
				new ButtonEntry(this, "connect", connectButton),
				new ButtonEntry(this, "disconnect", disconnectButton),
				new ButtonEntry(this, "reconnect", reconnectButton),
				new ButtonEntry(this, "fast_rewind", fastRewindButton),
				new ButtonEntry(this, "rewind", rewindButton),
				new ButtonEntry(this, "pause", pauseButton),
				new ButtonEntry(this, "forward", forwardButton),
				new ButtonEntry(this, "fast_forward", fastForwardButton),
				new ButtonEntry(this, "ptz_up", upButton),
				new ButtonEntry(this, "ptz_down", downButton),
				new ButtonEntry(this, "ptz_left", leftButton),
				new ButtonEntry(this, "ptz_right", rightButton),
				new ButtonEntry(this, "ptz_stop", stopButton),
				new ButtonEntry(this, "focus_in", focusInButton),
				new ButtonEntry(this, "focus_out", focusOutButton),
				new ButtonEntry(this, "zoom_in", zoomInButton),
				new ButtonEntry(this, "zoom_out", zoomOutButton),
				new ButtonEntry(this, "preset_move", moveButton),
				new ButtonEntry(this, "preset_set", setButton),
				new ButtonEntry(this, "display_1x1", display1x1Button),
				new ButtonEntry(this, "display_2x2", display2x2Button),
				new ButtonEntry(this, "display_3x3", display3x3Button),
				new ButtonEntry(this, "display_4x4", display4x4Button)
		};
		
		ComponentEntry [] controls = {
				new ComponentEntry(this, "status_bar", statusLabel),
				new ComponentEntry(this, "time_display_label", timeDisplayLabel),
				new ComponentEntry(this, "time_slider_label", timeSliderLabel),
				new ComponentEntry(this, "time_slider", timeSlider),
				new ComponentEntry(this, "ptz_speed_slider", ptzSpeedSlider),
				new ComponentEntry(this, "preset_list", presetChoice),
				new ComponentEntry(this, "brightness_slider", brightnessSlider),
				new ComponentEntry(this, "contrast_slider", contrastSlider),
				new ComponentEntry(this, "saturation_slider", saturationSlider)
		};
		
		DisplayEntry[] displays = {
				new DisplayEntry(this, "time_display_color_label", timeDisplayColorLabel),
				new DisplayEntry(this, "time_only_display_color_label", timeOnlyColorLabel),
				new DisplayEntry(this, "date_only_display_color_label", dateOnlyColorLabel)
		};
		
		int x, y, w, h;
		
		for(int i = 0; i < imageButtons.length; i++) {
			x = getSkinInt(imageButtons[i].name + "_x");
			if(x < 0) {
				continue;
			}
			y = getSkinInt(imageButtons[i].name + "_y");
			w = getSkinInt(imageButtons[i].name + "_w");
			h = getSkinInt(imageButtons[i].name + "_h");
			
			Image img = loadSkinImage(imageButtons[i].name + "_normal");
			if(null == img) {
				continue;
			}
			
			Image hover = loadSkinImage(imageButtons[i].name + "_rollover");
			
			panel.add(imageButtons[i].button);
			imageButtons[i].button.setImage(img);
			imageButtons[i].button.setHoverImage(hover);
			imageButtons[i].button.setBounds(x, y, w, h);
		}
		

		for(int i = 0; i < controls.length; i++) {	
			x = getSkinInt(controls[i].text + "_x");
			if(x < 0) {
				continue;
			}
			
			y = getSkinInt(controls[i].text + "_y");
			w = getSkinInt(controls[i].text + "_w");
			h = getSkinInt(controls[i].text + "_h");
			
			panel.add(controls[i].component);
			controls[i].component.setBounds(x, y, w, h);
		}
		

		
		for(int i = 0; i < displays.length; i++) {
			String name = displays[i].name;
			x = getSkinInt(name + "_x");
			if(x < 0) {
				continue;
			}
			
			y = getSkinInt(name + "_y");
			w = getSkinInt(name + "_w");
			h = getSkinInt(name + "_h");

			String fore = this.getSkinString(name + "_fore");
			String back = this.getSkinString(name + "_back");

			// Text colours come from Color.decode of the _fore and _back values (for example
			// "#FFFFFF"); font sizes below 10 keep the component default.
			displays[i].display.setTextColor(Color.decode(fore));
			displays[i].display.setBackgroundColor(Color.decode(back));

			int fontSize = this.getSkinInt(name + "_fontsize");
			if(fontSize >= 10) {
				displays[i].display.setFontSize(fontSize);
			}
			
			panel.add(displays[i].display);
			displays[i].display.setBounds(x, y, w, h);

		}
		
		
		Image padImg = loadSkinImage("ptz_pad");
		
		// The PTZ pad is added only when the skin has its image. Overlays for up, down, left and
		// right are registered as regions 0-3 at their skin offsets.
		if(padImg != null) {
			ptzPad.setImage(padImg);
			
			String [] names = new String [] {"up", "down", "left", "right"};
			for(int i = 0; i < names.length; i++) {
				String rid = "ptz_pad_" + names[i];
				Image overlay = loadSkinImage(rid);
				if(null == overlay) {
					continue;
				}
				x = getSkinInt(rid + "_x");
				y = getSkinInt(rid + "_y");
				
				ptzPad.addRegion(overlay, i, x, y, names[i]);
			}
			
			panel.add(ptzPad);
			ptzPad.setBounds(getSkinInt("ptz_pad_x"), getSkinInt("ptz_pad_y"), getSkinInt("ptz_pad_w"), getSkinInt("ptz_pad_h"));
			ptzPad.addActionListener(new DirectionCommandActionListener(this));
		}
		
		
		//default status...
		timeSlider.setBlockIncrement(3600);
		timeSlider.setUnitIncrement(600);
		timeDisplayLabel.setFont(largeFont);
		
		searchButton.setEnabled(false);
		disconnectButton.setEnabled(false);
		

		//for ptz
		ptzSpeedSlider.setValue(4);
		
		for(int i = 1; i <= 100; i++) {
			presetChoice.addItem("Preset " + i);
		}


		statusLabel.setBackground(Color.lightGray);
		
		
		timeSlider.addAdjustmentListener(this);
		timeSlider.addMouseListener(new SliderReleaseMouseAdapter(this));
		
		initSliderListeners();
		
		ActionListener reconnectListener = new ReconnectListener(this);
		reconnectButton.addActionListener(reconnectListener);
		display1x1Button.addActionListener(new Display1x1Listener(this));
		display2x2Button.addActionListener(display2x2Listener);
		display3x3Button.addActionListener(this.display3x3Listener);
		display4x4Button.addActionListener(display4x4Listener);
		upButton.addMouseListener(new PtzUpMouseAdapter(this));
		downButton.addMouseListener(new PtzDownMouseAdapter(this));
		leftButton.addMouseListener(new PtzLeftMouseAdapter(this));
		rightButton.addMouseListener(new PtzRightMouseAdapter(this));
		stopButton.addMouseListener(new PtzStopMouseAdapter(this));
		zoomInButton.addMouseListener(new PtzZoomInMouseAdapter(this));
		zoomOutButton.addMouseListener(new PtzZoomOutMouseAdapter(this));
		focusInButton.addMouseListener(new PtzFocusInMouseAdapter(this));
		focusOutButton.addMouseListener(new PtzFocusOutMouseAdapter(this));
		moveButton.addActionListener(new PresetMoveActionListener(this));
		setButton.addActionListener(new PresetSetActionListener(this));
		fastRewindButton.addActionListener(new FastRewindListener(this));
		rewindButton.addActionListener(new RewindListener(this));
		pauseButton.addActionListener(new PauseListener(this));
		forwardButton.addActionListener(new ForwardListener(this));
		fastForwardButton.addActionListener(new FastForwardListener(this));
		
		
		displayButton.addActionListener(new ModeCycleListener(this));
		rotateButton.addActionListener(new RotateListener(this));
		freezeButton.addActionListener(new FreezeListener(this));
		colorButton.addActionListener(new ColorButtonListener(this));
		ptzButton.addActionListener(new PtzButtonListener(this));
		searchButton.addActionListener(new SearchListener(this));
		backToLiveButton.addActionListener(new LiveViewListener(this));
		connectButton.addActionListener(new LoginDialogOpener(this));
		disconnectButton.addActionListener(new CloseConnectionListener(this));

		
	}

	
	/**
	 * Splits the slider's seconds into h:m:s, so 45296 is 12:34:56. While dragging only the label
	 * changes; on release playback jumps to that time on lastFrameTime's date, with the time
	 * passed as h * 10000 + m * 100 + s (123456). Without a playback position it only reports the
	 * step.
	 */
	@Override
	public void adjustmentValueChanged(AdjustmentEvent e)
	{
		int t = timeSlider.getValue();
		int h, m, s;
		h = t  / 3600;
		m = (t % 3600) / 60;
		s = t % 60;
		
		String type = null;
		if(e.getAdjustmentType() == AdjustmentEvent.BLOCK_DECREMENT) {
			type = "backward by 1 hour...";
		}
		else if(e.getAdjustmentType() == AdjustmentEvent.BLOCK_INCREMENT) {
			type = "forward by 1 hour...";			
		}
		else if(e.getAdjustmentType() == AdjustmentEvent.UNIT_INCREMENT) {
			type = "forward by 10 minutes...";			
		}
		else if(e.getAdjustmentType() == AdjustmentEvent.UNIT_DECREMENT) {
			type = "backward by 10 minutes...";			
		}

		
		if(e.getValueIsAdjusting()) {
			sliderState = 1;
			timeSliderLabel.setText((h < 10 ? "0" : "") + h + (m < 10 ? ":0" : ":") + m + (s < 10 ? ":0" : ":") + s + " -");
		}
		else {
			sliderState = 2;
			if(lastFrameTime != null) {
				jumpDate = RecordChunk.parseDateTime(Integer.parseInt(compactDateFormat.format(lastFrameTime), 10), h * 10000 + m * 100 + s);
				if(type != null) {
					statusLabel.setText("Status: Jump to " + dateTimeFormat.format(jumpDate) + " [" + type + "]");
				}
				else {
					statusLabel.setText("Status: Jump to " + dateTimeFormat.format(jumpDate));
				}
				
				startPlayback();
			}
			else {
				if(type != null) {
					statusLabel.setText("Status: Jump " + type);
				}
			}
		}
	}
	
	
	/**
	 * Walks up the parents to the enclosing Frame; returns null when there is none, and dialogs
	 * are then created without an owner frame.
	 */
	final Frame findParentFrame()
	{
		Container currentOne = this;
		while(currentOne != null && !(currentOne instanceof Frame)) {
			currentOne = currentOne.getParent();
		}
		return (Frame)currentOne;
	}

	
	/**
	 * Status updates from the network and video threads are queued as StatusEventRunnable on the
	 * AWT event queue, so onDvrEvent and all widget changes run on the event thread.
	 */
	private synchronized void postStatusEvent(int code, String message)
	{
		toolkit.getSystemEventQueue();
		EventQueue.invokeLater(new StatusEventRunnable(this, code, message));
	}

	//main thread event
	public void onDvrEvent(StatusEvent e)
	{
		// Empty or null messages leave the status bar as it is; every other message replaces it,
		// whatever the code.
		if(e.message != null && !e.message.equalsIgnoreCase("")) {
			statusLabel.setText("Status: " + e.message);
		}
		
		switch(e.code) {
		// Creates the client and starts the video and audio threads once; later EVENT_START posts
		// only hide the playback controls.
		case EVENT_START: {
			this.hideControls();
			if(running == false) {
				running = true;
				dvrSession = new DvrNetClient(this);
				videoThread = new Thread(this);
				videoThread.start();
				audioThread = new Thread(audioLoop);
				audioThread.start();
			}
			break;
		}
		// Stops the stream, disconnects, drops the client so connectDvr returns -1 until
		// EVENT_START runs again, and resets the buttons to the disconnected state.
		case EVENT_DISCONNECT: {
			this.stopStream();
			try {
				this.disconnect(true);
				dvrSession = null;
				searchButton.setEnabled(false);
				disconnectButton.setEnabled(false);
				connectButton.setEnabled(true);
				hideControls();
				playbackState = 0;
			} catch (Exception e1) {
				DebugLog.logException("QUIT_LIVE", e1);			
			}			
			break;
		}
		case EVENT_CONNECT: {
			this.connectDvr();
			searchButton.setEnabled(true);
			disconnectButton.setEnabled(true);			
			connectButton.setEnabled(false);
			this.enableSliders();
			break;
		}
		case EVENT_PLAYBACK_INFO: {
			if(alertDialog != null) {
				alertDialog.dispose();
				alertDialog = null;
			}
			// A successful query either runs a pending seek, starting normal forward play if
			// entered from live view, or opens the dialog for picking a playback time. Any other
			// result leaves playback and shows an alert.
			if(playbackResult == 0) {
				playbackSelector = 1;
				if(seekMillis != 0) {
					long tm = this.seekMillis;
					this.seekMillis = 0;
					if(playbackState == 2) {
						this.setMode(SPEED_FORWARD, speedDirection != 0 ? 0 : 1);
					}
					playbackState = 1;
					jumpDate = new Date(latestRecordTime.getTime() - tm);
					this.startPlayback();
				}
				else {
					RemotePlaybackDialog dialog = new RemotePlaybackDialog(this, this.findParentFrame());
					dialog.setVisible(true);
				}
			}
			else {
				this.exitPlayback();
				playbackSelector = -1;
				seekMillis = 0;
				AlertDialog dialog = new AlertDialog(this, "Playback info realization fail!", this.findParentFrame());
				dialog.setResizable(false);
				dialog.setVisible(true);
			}
			break;
		}
		// Ignored in live view; otherwise playback ends and live view restarts.
		case EVENT_LIVE_VIEW: {
			if(playbackState == 0) {
				return;
			}
			this.exitPlayback();
			playbackSelector = -1;
			break;
		}
		case EVENT_DISMISS_ALERT: {
			if(alertDialog != null) {
				alertDialog.dispose();
				alertDialog = null;
			}
			break;
		}
		case EVENT_1:
		case EVENT_SAVE:
		case EVENT_5:
		case EVENT_6:
		case EVENT_11: {
			break;
		}
		case EVENT_PLAYBACK_REQUEST: {
			break;
		}
		case EVENT_CHANNEL_MOVED: {
			resetPtzSpeed();
			break;
		}
		case EVENT_STATUS: {
			break;
		}
		default: {
			System.out.println("Unknown Dvr Event!!");
		}			
		}
	}
	
	
	/**
	 * Standalone entry point. Arguments are [skin], [width height], [width height skin] or [width
	 * height skin titleBarHeight]; the frame is made taller by the title bar height (22 by
	 * default) so the skin area keeps its full size.
	 */
	public static void main(String[] args)
	{
		Frame main = new Frame("DVR Live Viewer");
		DvrLiveViewer dvr = new DvrLiveViewer();
		
		String skin = null;
		int width = VIEW_WIDTH;
		int height = VIEW_HEIGHT;
		int titleBarHeight = 22;
		
		if(args.length == 1) {
			skin = args[0];
		}
		else if(args.length == 2) {
			width = Integer.parseInt(args[0]);
			height = Integer.parseInt(args[1]);			
		}
		else if(args.length == 3) {
			width = Integer.parseInt(args[0]);
			height = Integer.parseInt(args[1]);
			skin = args[2];			
		}
		else if(args.length == 4) {
			width = Integer.parseInt(args[0]);
			height = Integer.parseInt(args[1]);
			skin = args[2];			
			titleBarHeight = Integer.parseInt(args[3]);
		} else {
			//No args passed in. Default skin type and resolution will be used.
			System.out.println("use default resol & type...(" + width + "x" + height + ")");
		}
		
		// No browser calls init here, so the skin is set up directly; the playback controls start
		// hidden.
		dvr.initSkin(width, height, skin);
		dvr.hideControls();
		main.add("Center", dvr);
		
		main.setSize(width, height + titleBarHeight);
		main.setResizable(false);
		main.setVisible(true);
		main.addWindowListener(new ExitWindowListener(dvr, main));		
	}
	
	
}
