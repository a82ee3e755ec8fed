package com.obterel.javaclient;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import alvodor.VideoSettingsDialog;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The remote view and its toolbar, started the way Main starts a launcher login (viewer type 2)
 * from a jar made for the RFB-variant device, against that device's stand-in.
 */
class ViewerToolbarJobsTest {

	static final List<String> deviceLog = new CopyOnWriteArrayList<>();
	static final int COLOR = 0x3366cc;
	static ViewerFrame viewer;
	@TempDir
	static File dir;

	@BeforeAll
	static void startDeviceAndViewer() throws Exception {
		// the viewer keeps its settings in the user's preferences: this run keeps its own
		System.setProperty("java.util.prefs.userRoot", dir.getPath());
		int port;
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		BufferedImage picture = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics g = picture.getGraphics();
		g.setColor(new java.awt.Color(COLOR));
		g.fillRect(0, 0, 320, 240);
		File pictureFile = new File(dir, "screen.png");
		ImageIO.write(picture, "png", pictureFile);
		keepDeviceLog();
		String key = Base64.getEncoder().encodeToString("launcher-key".getBytes());
		Thread device = new Thread(() -> {
			try {
				devices.RfbDevice.main(new String[] { pictureFile.getPath(), "" + port, "administrator", "secret", key,
						new File(dir, "sectors.bin").getPath() });
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		});
		device.setDaemon(true);
		device.start();
		waitFor("listening on");

		viewer = launcherLogin(dir, port, key);
	}

	/** Main's start with the launcher's connection id and key pair, from a jar made for this device. */
	static ViewerFrame launcherLogin(File dir, int port, String key) throws Exception {
		ClientContext.initialize();
		fromJarManifest(dir);
		ClientContext app = ClientContext.getInstance();
		LoginInfo info = app.getLatest();
		info.parseArgs(new String[] { "Host=127.0.0.1", "ServPt=127.0.0.1:" + port, "Username=administrator",
				"ConnID=secret", "PublicKey=" + Base64.getEncoder().encodeToString("administrator".getBytes()),
				"PrivateKey=" + key });
		ProductInterface product = app.getCurrent().openProduct();
		app.getStore().setHandler(product);
		info.setConnection(app.getCurrent());
		assertEquals(0, new VideoSession(product, null).login(info));
		return ViewerFrame.instance;
	}

	/** The stand-in's log lines, kept as it prints them. */
	static void keepDeviceLog() {
		PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			StringBuilder line = new StringBuilder();

			@Override
			public synchronized void write(int b) {
				out.write(b);
				if (b == '\n') {
					deviceLog.add(line.toString());
					line.setLength(0);
				} else {
					line.append((char) b);
				}
			}
		}, true));
	}

	/** The product and the toolbar's logo, read the way the viewer reads them from its own jar. */
	static void fromJarManifest(File dir) throws Exception {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue("ProductID", "203");
		manifest.getMainAttributes().putValue("ProductLogoPath", "/res/logo.gif");
		File jar = new File(dir, "viewer.jar");
		new JarOutputStream(new FileOutputStream(jar), manifest).close();
		ClientContext.getInstance().getCurrent().loadFromConfig(jar.getPath());
	}

	static int waitFor(String text) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			int count = count(text);
			if (count > 0)
				return count;
			Thread.sleep(50);
		}
		fail("the device never logged \"" + text + "\": " + deviceLog);
		return 0;
	}

	static int count(String text) {
		return (int) deviceLog.stream().filter(l -> l.contains(text)).count();
	}

	static void waitForMore(String text, int before) throws InterruptedException {
		for (int i = 0; i < 100 && count(text) <= before; i++)
			Thread.sleep(50);
		assertTrue(count(text) > before, "the device logged no new \"" + text + "\": " + deviceLog);
	}

	static void click(String command) throws Exception {
		SwingUtilities.invokeAndWait(() -> viewer.getToolbar().findButtonByCommand(command).doClick());
	}

	static void menu(String command) throws Exception {
		SwingUtilities.invokeAndWait(() -> viewer.getToolbar().handleAction(new ActionEvent(viewer, 0, command)));
	}

	@Test
	void theViewShowsTheDeviceImageScaledToTheWindow() throws Exception {
		waitFor("frame sent");
		VideoPanel canvas = viewer.getVideoCanvas();
		BufferedImage shown = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 100 && !near(shown.getRGB(160, 120)); i++) {
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(() -> canvas.paint(shown.getGraphics()));
		}
		assertEquals(320, canvas.getWidth());
		assertTrue(near(shown.getRGB(160, 120)), Integer.toHexString(shown.getRGB(160, 120)));

		menu("Zoom50");
		assertEquals(160, viewer.getWidth() - viewer.getInsets().left - viewer.getInsets().right);
		// the picture shrinks with the window
		for (int i = 0; i < 100 && canvas.getWidth() != 160; i++) {
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(() -> { });
		}
		assertEquals(160, canvas.getWidth());
		BufferedImage half = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> canvas.paint(half.getGraphics()));
		assertTrue(near(half.getRGB(80, 60)), Integer.toHexString(half.getRGB(80, 60)));
		// and a click on it reaches the device at the device's own coordinates
		SwingUtilities.invokeAndWait(() -> viewer.mousePressed(new java.awt.event.MouseEvent(canvas,
				java.awt.event.MouseEvent.MOUSE_PRESSED, 0, java.awt.event.InputEvent.BUTTON1_MASK, 50, 25, 1, false,
				java.awt.event.MouseEvent.BUTTON1)));
		waitFor("mouse buttons=1 x=100 y=50");
		menu("Zoom100");
		assertEquals(320, viewer.getWidth() - viewer.getInsets().left - viewer.getInsets().right);
	}

	@Test
	void aDeviceScreenWiderThan2000PixelsIsShrunkToTheWindow() {
		ClientSettings settings = new ClientSettings();
		ViewportScaler scaler = new ViewportScaler();
		scaler.initialize(settings);
		ScaledScreen screen = new ScaledScreen();
		screen.init(scaler, settings);
		scaler.setShrink(true);
		scaler.setModelSize(2560, 1600);
		scaler.computeViewport(1280, 800);
		assertEquals(500, scaler.getScaleX());
		// a change at the right edge of the device's screen is scaled into the view
		screen.refreshArea(2500, 0, 50, 50, false);
	}

	/** The device's colours come back within its codec's rounding. */
	static boolean near(int rgb) {
		for (int shift = 0; shift < 24; shift += 8)
			if (Math.abs((rgb >> shift & 0xff) - (COLOR >> shift & 0xff)) > 2)
				return false;
		return true;
	}

	@Test
	void keyCommandsReachTheDevice() throws Exception {
		// Ctrl and Alt go as the modifier state (1, then 5), Del as its key
		int before = count("key down code=0x4c");
		click("CADCmd");
		waitForMore("key down code=0x4c", before);
		assertTrue(deviceLog.contains("[device] key state code=0x5"), deviceLog.toString());
		for (String lock : new String[] { "NumLock", "CapsLock", "ScrlLock" }) {
			int up = count("key up");
			click(lock);
			waitForMore("key up", up);
		}
	}

	@Test
	void videoAndMouseCommandsReachTheDevice() throws Exception {
		int before = count("command: auto-sync");
		click("AUTO_SYNC");
		waitForMore("command: auto-sync", before);

		// the mouse sync button turns automatic into manual; this product sends the mode as its message 4
		before = count("command: video quality 2");
		click("AdjMouse");
		waitForMore("command: video quality 2", before);
		assertEquals(ViewerToolbar.MODE_MANUAL, viewer.getToolbar().getMouseSyncMode());
		for (int mode = 1; mode <= 4; mode++) {
			before = count("command: video quality " + mode);
			menu(ViewerToolbar.mouseSyncModes[mode - 1]);
			waitForMore("command: video quality " + mode, before);
		}
		menu("AutomaticMS");
		before = count("command: desktop request");
		menu("CaliMouse");
		waitForMore("command: desktop request", before);

		// the cursor styles: dual, crosshairs, single (the device's cursor alone)
		ClientSettings settings = ClientContext.getInstance().getFileStore();
		menu("cursor2");
		assertEquals(1, settings.getCursorMode());
		assertEquals(java.awt.Cursor.CROSSHAIR_CURSOR, viewer.getVideoCanvas().getCursor().getType());
		menu("cursor1");
		assertEquals(0, settings.getCursorMode());
		assertEquals(java.awt.Cursor.DEFAULT_CURSOR, viewer.getVideoCanvas().getCursor().getType());

		boolean gray = settings.isGrayScale();
		before = count("screen requested");
		click("Gray");
		waitForMore("screen requested", before);
		assertEquals(!gray, settings.isGrayScale());
		click("Gray");
		assertEquals(gray, settings.isGrayScale());
	}

	/** The toolbar's video settings: each arrow, auto-sync, and on OK the values, which are kept. */
	@Test
	void videoSettingsReachTheDevice() throws Exception {
		VideoSettingsDialog dialog = openSettings();
		for (String arrow : new String[] { "up", "left", "right", "down" }) {
			int before = count("video setting: position " + arrow);
			SwingUtilities.invokeAndWait(() -> ((JButton) widget(dialog, arrow + "ArrowButton")).doClick());
			waitForMore("video setting: position " + arrow, before);
		}
		int before = count("command: auto-sync");
		SwingUtilities.invokeLater(() -> ((JButton) widget(dialog, "autoSyncButton")).doClick());
		waitForMore("command: auto-sync", before);
		Window wait = ServerLoginFrameTest.waitForWindow(AutoSyncDialog.class);
		SwingUtilities.invokeAndWait(wait::dispose);

		// the 10M network type: quality 3, tolerance 16, colour; OK sends them with the colour depth
		before = count("screen requested");
		SwingUtilities.invokeAndWait(() -> {
			((JComboBox<?>) widget(dialog, "networkCombo")).setSelectedIndex(2);
			((JCheckBox) widget(dialog, "colorDepthCheckbox")).setSelected(true);
			((JSlider) widget(dialog, "colorDepthSlider")).setValue(7);
			((JButton) widget(dialog, "okButton")).doClick();
		});
		waitFor("video setting: quality 3, tolerance 16");
		waitFor("video setting: colour depth 7 on");
		waitForMore("screen requested", before);
		ClientSettings settings = ClientContext.getInstance().getFileStore();
		settings.setVideoQuality(0);
		settings.reload();
		assertEquals(2, settings.getNetworkType());
		assertEquals(3, settings.getVideoQuality());
		assertEquals(16, settings.getVideoTolerance());
		assertFalse(settings.isGrayScale());
		assertTrue(settings.isColorDepthEnable());
		assertEquals(7, settings.getColorDepthValue());

		// Cancel sends the dialog's cancel command, no values, and keeps none
		VideoSettingsDialog again = openSettings();
		int sent = count("video setting: quality");
		before = count("video setting: cancel");
		SwingUtilities.invokeAndWait(() -> {
			((JSlider) widget(again, "qualitySlider")).setValue(6);
			((JButton) widget(again, "cancelButton")).doClick();
		});
		waitForMore("video setting: cancel", before);
		assertEquals(sent, count("video setting: quality"));
		assertFalse(again.isConfirmed());
		settings.reload();
		assertEquals(3, settings.getVideoQuality());
	}

	static VideoSettingsDialog openSettings() throws Exception {
		SwingUtilities.invokeLater(() -> clickNow("Settings"));
		return (VideoSettingsDialog) ServerLoginFrameTest.waitForWindow(VideoSettingsDialog.class);
	}

	/** A widget of the video settings dialog, by its field's name. */
	static Object widget(VideoSettingsDialog dialog, String name) {
		try {
			java.lang.reflect.Field field = VideoSettingsDialog.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(dialog);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	void windowCommandsActOnTheView() throws Exception {
		File folder = new File(dir, "snapshots");
		folder.mkdir();
		ClientContext.getInstance().getFileStore().setSnapshotPath(folder.getPath());
		click("Snapshot");
		File[] shots = folder.listFiles();
		assertEquals(1, shots.length);
		assertEquals(320, ImageIO.read(shots[0]).getWidth());

		click("scale");
		assertTrue(viewer.isUndecorated() && viewer.isFullScreen());
		click("scale");
		assertFalse(viewer.isUndecorated() || viewer.isFullScreen());

		menu("ToggleOsd");
		assertFalse(viewer.getToolbar().isVisible());
		menu("ToggleOsd");
		assertTrue(viewer.getToolbar().isVisible());

		SwingUtilities.invokeLater(() -> clickNow("Configuration"));
		ConfigDialog config = (ConfigDialog) ServerLoginFrameTest.waitForWindow(ConfigDialog.class);
		SwingUtilities.invokeAndWait(() -> ((javax.swing.JButton) ViewerInputJobsTest.find(config.getContentPane(),
				javax.swing.JButton.class, "OK")).doClick());
		assertTrue(config.isConfirmed());

		SwingUtilities.invokeLater(() -> clickNow("About"));
		ServerLoginFrameTest.waitForWindow(AboutDialog.class).dispose();
	}

	@Test
	void aMessageFromTheMessageBoardReachesTheDevice() throws Exception {
		click("MessageCenter");
		MessageCenter board = viewer.messageCenter;
		assertTrue(board.isVisible());
		assertTrue(board.userList.getModel().getSize() > 0);
		SwingUtilities.invokeAndWait(() -> {
			board.input.setText("hello from the viewer");
			board.sendButton.doClick();
		});
		waitFor(": hello from the viewer");
		assertTrue(board.history.getText().contains("hello from the viewer"));
		board.dispose();
	}

	static void clickNow(String command) {
		viewer.getToolbar().findButtonByCommand(command).doClick();
	}
}
