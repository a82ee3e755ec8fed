/*
 * Acts as a client connection that frames commands as binary packets on standard output, while
 * main hands standard input to a ClientProtocolThread. Every outgoing message passes through
 * sendCommand: adjustPayload may extend the payload, a 20-byte header is prepended, and
 * writePacket writes the result while a watchdog thread runs. Incoming requests arrive through the
 * ClientConnection methods. Wall requests send scaled pixel payloads, and applyState shows, hides,
 * moves or switches a JFrame to full screen from a 4-byte position. initialize wires up the
 * keyboard, toolbar and layered panels. State is shared through static fields of AppState and
 * PortMenuBuilder.instance, and through this class's instance, lastState and savedSizes.
 */
package aten.CC2000Client;

import aten.AppState;
import aten.BinaryCodec;
import aten.ClientConnection;
import aten.ClientPort;
import aten.DevicePort;
import aten.OSDToolBar.OSDToolBar;
import aten.OSDToolBar.SoftKeyboardManager;
import aten.Setting.SettingsRegistry;
import aten.Setting.VideoViewController;
import aten.utils.Data.ViewerIniData;
import aten.utils.ImageLoader;
import aten.utils.KeyDispatcher;
import aten.utils.Slot;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.net.URI;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.JLayeredPane;

public class CC2000ClientShell implements ClientConnection
{
	/**
	 * When set, getAppDir returns this value instead of deriving the directory from the code
	 * source.
	 */
	public static String       baseDir       = null;
	/**
	 * Buffered standard output; every packet goes here and is flushed by writePacket.
	 */
	protected     BufferedOutputStream out         = null;
	protected     int deviceId  = 0;
	/**
	 * Holds the first 8 bytes of every packet, filled once by BinaryCodec.writeHeader in the
	 * constructor, so changing deviceId later does not alter it.
	 */
	protected     byte[]  header   = new byte[8];
	/**
	 * Only the constructor that takes an id sets this; the no-argument constructor leaves it
	 * unchanged.
	 */
	public static CC2000ClientShell instance = null;

	/**
	 * Holds the last result of applyVisibility; while it is 0, a visibility request carrying a
	 * position only reports its mode and does not show the frame.
	 */
	private int lastState = 0;

	public CC2000ClientShell()
	{
		out    = new BufferedOutputStream(System.out);
		BinaryCodec.writeHeader(header, this.deviceId);
	}

	public CC2000ClientShell(int id)
	{
		out    = new BufferedOutputStream(System.out);
		this.deviceId = id;
		BinaryCodec.writeHeader(header, this.deviceId);
		instance = this;
	}

	public int getId()
	{
		return deviceId;
	}

	/**
	 * Returns the payload to send for an event code: for codes 8, 9, 11, 15 and 22 it builds a
	 * longer array, and for all others it returns the same array. Example: a 10-byte payload and a
	 * 30-byte UI packet give 10 + 30 - 4 = 36 bytes.
	 */
	private byte[] adjustPayload(int command, int eventcode, byte[] payload) {
		byte[] newPayload = null;
		switch (eventcode) {
			case 8:
			case 9:
			case 11:
			case 15:
			case 22:
				// append the UI packet of the first port, without its 4-byte prefix
				ClientPort clientPort = (ClientPort)PortMenuBuilder.instance.transport.getFrames().elementAt(0);
				byte[] dialogPayload = PortMenuBuilder.instance.buildUiPacket(clientPort);
				newPayload = new byte[payload.length + dialogPayload.length - 4];
				System.arraycopy(payload, 0, newPayload, 0, payload.length);
				System.arraycopy(dialogPayload, 4, newPayload, payload.length, dialogPayload.length - 4);
				break;

			// Clears bits 0 and 1 of the viewer flags and refreshes the title, then falls through
			// to default so the payload is sent unchanged.
			case 10:
				if(ViewerIniData.uiData != null)
				{
					ViewerIniData.uiData.nFlags &= 0xfffffffe;
					ViewerIniData.uiData.nFlags &= 0xfffffffd;
				}
				PortMenuBuilder.instance.refreshTitle();
			default:
				newPayload = payload;
				break;
		}

		return newPayload;
	}

	/**
	 * Builds the 20-byte header plus payload and writes it to standard output.
	 * Returns 0.
	 */
	@Override
	public synchronized int sendCommand(int did, int event, byte[] payload)
		throws java.io.IOException
	{
		byte[] newPayload = adjustPayload(did, event, payload);
		int length = (newPayload!=null)?newPayload.length:0;

		// Packet layout: bytes 0-7 are the fixed header, 8-11 the payload length, 12-15 did, 16-19
		// event, then the payload. A null payload yields a bare 20-byte packet, and a 24-byte
		// payload makes a 44-byte packet.
		byte[] packet = new byte[20 + length];
		System.arraycopy(this.header, 0, packet, 0, 8);
		System.arraycopy(BinaryCodec.intToBytes(length),     0, packet,  8, 4);
		System.arraycopy(BinaryCodec.intToBytes(did),   0, packet, 12, 4);
		System.arraycopy(BinaryCodec.intToBytes(event), 0, packet, 16, 4);
		if (length > 0) System.arraycopy(newPayload, 0, packet, 20, length);

		writePacket(packet);

		// Logs a "Send:" marker followed by the full packet, only after the packet has been
		// written.
		PacketLogger.log("Send:".getBytes());
		PacketLogger.log(packet);
		return 0;
	}

	/**
	 * Serializes button width, height and map to a new temp file and sends only the file's name,
	 * without its directory, as the payload of event type. If the file cannot be created, the
	 * payload is null and an empty command is still sent.
	 */
	public int sendFileRequest(int did, int type, int btnWidth, int btnHeight, int[] btnMap)
		throws IOException
	{
		String filePath = null;
		try {
			File temp = File.createTempFile("ii", "", new File(System.getProperty("java.io.tmpdir")));
			filePath = temp.getName();

			// Write to temp file
			FileOutputStream fos = new FileOutputStream(temp, false);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeInt(btnWidth);
			oos.writeInt(btnHeight);
			oos.writeObject(btnMap);
			oos.close();

		} catch(Exception e){e.printStackTrace();}

		byte[] fileNameBytes = null;
		if(filePath != null) fileNameBytes = filePath.getBytes();
		return sendCommand(did, type, fileNameBytes);
	}

	@Override
	public int sendWallRequest(int did, int wall, int h, Object source)
		throws java.io.IOException
	{
		Slot slot = null;
		try {
			// A null source casts without error, so the null check after the cast is what reports
			// the error; a non-Slot source throws ClassCastException and returns -1.
			slot = (Slot)source;
			if(source == null) {
				CC2000ClientHandler.getInstance().showText(0, "TV Wall error.");
				return -1;
			}
		} catch(Exception e){e.printStackTrace();return -1;}
		Object targetFrameImage = slot.value;

		// A missing size or a missing image sends a header-only packet with zero width and height.
		if( wall <= 0 || h <= 0 || targetFrameImage == null) {
			return sendWallHeader(did, slot.bytes); // send empty packet
		} else {
			// Dimensions outside 8..1600 for width or 8..1200 for height fall back to 256 and 192;
			// for example, wall 2000 and h 600 give 256x600.
			int w = 256;
			int height = 192;
			if(wall <= 1600 && wall >= 8) w = wall;
			if(h <= 1200 && h >= 8) height = h;

			if(targetFrameImage instanceof JFrame) {
				return sendFrameCapture(did, w, height, slot.bytes, (JFrame)targetFrameImage);
			} else if(targetFrameImage instanceof Image) {
				return sendScaledImage(did, w, height, slot.bytes, (Image)targetFrameImage);
			}
		}

		// Reached when the slot value is neither a JFrame nor an Image.
		return -1;
	}

	/**
	 * The payload is 24 bytes: width 0, height 0, then the first 16 bytes of nodeId, which must
	 * hold at least 16 bytes.
	 */
	private int sendWallHeader(int did, byte[] nodeId)
			throws IOException
	{
		byte[] targetBuffer = new byte[24];
		BinaryCodec.putInt(targetBuffer, 0, 0);
		BinaryCodec.putInt(targetBuffer, 4, 0);
		System.arraycopy(nodeId, 0, targetBuffer, 8, 16);
		sendCommand(did, 6, targetBuffer);
		return 0;
	}

	/**
	 * Scales the image into an RGB buffer and sends event 6 with width, height, the 16-byte node
	 * id and then 4 bytes per pixel. A 256x192 image gives 49152 pixels and 196608 + 24 = 196632
	 * bytes.
	 */
	private int sendScaledImage(int did, int targetWidth, int targetHeight, byte[] nodeId, Image targetFrameImage)
			throws java.io.IOException
	{
		Image resizedImage = targetFrameImage.getScaledInstance(targetWidth, targetHeight, java.awt.Image.SCALE_SMOOTH);
		BufferedImage bufferedImage = new BufferedImage(targetWidth, targetHeight, BufferedImage.TYPE_INT_RGB);
		bufferedImage.getGraphics().drawImage(resizedImage, 0, 0, null);
		int[] pixels = bufferedImage.getRGB(0, 0, targetWidth, targetHeight, null, 0, targetWidth);
		byte[] hugeArray = new byte[(pixels.length * 4) + 8 + 16];
		BinaryCodec.putInt(hugeArray, 0, targetWidth);
		BinaryCodec.putInt(hugeArray, 4, targetHeight);
		System.arraycopy(nodeId, 0, hugeArray, 8, 16);
		BinaryCodec.putInts(hugeArray, 8 + 16, pixels);
		return sendCommand(did, 6, hugeArray);
	}

	private int sendFrameCapture(int did, int targetWidth, int targetHeight, byte[] nodeId, JFrame targetFrame)
		throws java.io.IOException
	{
		// The frame is shown at a far-off location so it can be painted without appearing in
		// place; its position and visibility are restored before scaling.
		targetFrame.setAlwaysOnTop(false);
		Point originalPosition = targetFrame.getLocation();
		// move off screen while the frame is painted
		targetFrame.setLocation(4000, 3000);
		targetFrame.setVisible(true);

		int count = 0;
		// Polls every 100 ms for a nonzero size and gives up after 41 waits, about 4.1 seconds.
		while (targetFrame.getWidth() <= 0 || targetFrame.getHeight() <= 0) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
			count += 1;
			if (count > 40) break;
		}
		BufferedImage originalImage = new BufferedImage(targetFrame.getWidth(), targetFrame.getHeight(), BufferedImage.TYPE_INT_RGB);
		// paintComponents draws the child components into the image, which is then scaled and
		// packed exactly as in sendScaledImage.
		targetFrame.paintComponents(originalImage.getGraphics());

		targetFrame.setVisible(false);
		targetFrame.setLocation(originalPosition);

		Image resizedImage = originalImage.getScaledInstance(targetWidth, targetHeight, java.awt.Image.SCALE_SMOOTH);
		BufferedImage bufferedImage = new BufferedImage(targetWidth, targetHeight, BufferedImage.TYPE_INT_RGB);
		bufferedImage.getGraphics().drawImage(resizedImage, 0, 0, null);
		int[] pixels = bufferedImage.getRGB(0, 0, targetWidth, targetHeight, null, 0, targetWidth);
		byte[] hugeArray = new byte[(pixels.length * 4) + 8 + 16];
		BinaryCodec.putInt(hugeArray, 0, targetWidth);
		BinaryCodec.putInt(hugeArray, 4, targetHeight);
		System.arraycopy(nodeId, 0, hugeArray, 8, 16);
		BinaryCodec.putInts(hugeArray, 8 + 16, pixels);

		return sendCommand(did, 6, hugeArray);
	}

	/**
	 * Applies a window state request to the given frame.
	 */
	@Override
	public int applyState(Object state, int state_,
	                      boolean enabled, byte[] position)
	{
		// Non-frame targets are rejected with -1. Cases 2 to 4 always return 0, and case 1 returns
		// and records applyVisibility's result.
		if (!(state instanceof JFrame)) return -1;

		// Any enabling request first releases the TV wall layout.
		if (enabled) TvWallLayoutManager.getInstance().releaseWall();
		switch(state_) {
		case 1:
			lastState = applyVisibility((JFrame)state, enabled, position);
			return lastState;
		case 2:
			applyWindowState((JFrame)state, enabled, position);
			break;
		case 3: case 4:
			applyBasicWindowState((JFrame)state, enabled, position);
			break;
		default:
			break;
		}

		return 0;
	}

	/**
	 * Sends event 2 to did 0 with two zero bytes; called after each frame is brought to the front.
	 */
	private void sendEmptyPacket()
	{
		final int k = 2;
		byte[] packet = new byte[k];
		for (int x = 0; x < k; x++) packet[x] = 0;
		try {
			sendCommand(0, 2, packet);
		} catch (Exception e) {e.printStackTrace();}
	}

	/**
	 * Disposing on Linux releases the native peer before the frame is shown again, and the later
	 * setVisible(true) re-creates it.
	 */
	public static void disposeOnLinux(JFrame frame)
	{
		if(frame == null) return;
		boolean isLinux;
		String os = System.getProperty("os.name").toLowerCase();
		isLinux = os.indexOf("linux") >= 0;
		if (isLinux) frame.dispose();
	}

	private void disposeFrame(JFrame state)
	{
		if (state != null) {
			state.dispose();
		}
	}

	/**
	 * The position bytes are two big-endian 16-bit values. 0xffff/0xffff switches to undecorated
	 * full screen; any other value restores decoration and moves the frame.
	 */
	private int applyWindowState(JFrame state, boolean enabled, byte[] position)
	{
		if (state == null) return 0;
		int newX = 100, newY = 100;
		if (enabled) {
			disposeOnLinux(state);
			if (position != null) {
				int x = ((position[0] & 0x00ff) << 8) |
						(position[1] & 0x00ff);
				int y = ((position[2] & 0x00ff) << 8) |
						(position[3] & 0x00ff);

				// 0xffff/0xffff requests full screen
				if (x == 0xffff && y == 0xffff) {
					if (!state.isUndecorated()) {
						Dimension orgDim = state.getSize();
						savedSizes.put(state, orgDim);
						// Swing allows setUndecorated only on a frame that is not displayable, so
						// the frame is disposed first, and its current size is saved for the way
						// back.
						state.dispose();
						state.setUndecorated(true);
						Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
						state.setBounds(0, 0, screenSize.width, screenSize.height);
						state.setResizable(false);
					}
				} else {
					if (state.isUndecorated()) {
						state.dispose();
						state.setUndecorated(false);
						state.setResizable(true);
						// Restores the size saved when full screen was entered; with no saved
						// entry, the current size is kept.
						Dimension orgDim = (Dimension)savedSizes.get(state);
						if (orgDim != null) state.setSize(orgDim);
					}
					newX = decodeCoord(x);
					newY = decodeCoord(y);
					state.setLocation(newX, newY);
				}
			}
			// Turning always-on-top on and off around toFront raises the window once without
			// leaving it pinned above other windows.
			state.setAlwaysOnTop(true);
			state.setState(JFrame.NORMAL);
			state.toFront();
			state.setVisible(true);
			state.setAlwaysOnTop(false);
			sendEmptyPacket();
		}
		// When enabled this shows the frame a second time; when disabled it hides the frame and
		// then disposes it.
		state.setVisible(enabled);
		if(!enabled) {
			disposeFrame(state);
		}
		return 0;
	}

	/**
	 * Sends a "set visible" action with command "scale" to the transport's first port, leaving the
	 * decoration change to that port's handler.
	 */
	private void fireSetVisible()
	{
		ClientPort port = (ClientPort)PortMenuBuilder.instance.transport.getFrames().elementAt(0);
		ActionEvent action = new ActionEvent("set visible", 0, "scale");
		port.handleAction(action);
	}

	/**
	 * Follows the same flow as applyWindowState, but delegates the full-screen toggle to
	 * fireSetVisible. That call fires only when the frame's decoration does not match the
	 * requested mode.
	 */
	private int applyBasicWindowState(JFrame state, boolean enabled, byte[] position)
	{
		if (state == null) return 0;

		int newX = 100, newY = 100;
		if (enabled) {
			disposeOnLinux(state);
			if (position != null) {
				int x = ((position[0] & 0x00ff) << 8) |
						(position[1] & 0x00ff);
				int y = ((position[2] & 0x00ff) << 8) |
						(position[3] & 0x00ff);

				if (x == 0xffff && y == 0xffff) {
					if (!state.isUndecorated()) {
						fireSetVisible();
					}
				} else {
					if (state.isUndecorated()) {
						fireSetVisible();
					}
					newX = decodeCoord(x);
					newY = decodeCoord(y);
					state.setLocation(newX, newY);
				}
			}
			state.setAlwaysOnTop(true);
			state.setState(JFrame.NORMAL);
			state.toFront();
			state.setVisible(true);
			state.setAlwaysOnTop(false);

			sendEmptyPacket();
		}
		state.setVisible(enabled);
		if(!enabled) {
			disposeFrame(state);
		}
		return 0;
	}

	// interprets a 16-bit value as signed
	private int decodeCoord(int k)
	{
		// Example: 0xFFF6 (65526) becomes -10 before BinaryCodec.toSigned, while 100 passes
		// through as 100.
		return (k >= 32768)? BinaryCodec.toSigned(k - 65536) :
				             BinaryCodec.toSigned(k);
	}

	/**
	 * Shows or hides the frame; returns 1 (full screen) or 2 (positioned)
	 * while no state has been applied yet, otherwise 0.
	 */
	private int applyVisibility(JFrame state, boolean enabled, byte[] position)
	{
		// Hiding a frame that is already hidden does nothing.
		boolean oldVisible = state.isVisible();

		if (enabled || oldVisible != enabled) {
			if (enabled) {
				// Without position bytes the mode stays 2 and the lastState check is skipped, so
				// the frame is shown where it is.
				int sharedMode = 2;
				if (position != null) {
					int x = ((position[0] & 0x00ff) << 8) |
							(position[1] & 0x00ff);
					int y = ((position[2] & 0x00ff) << 8) |
							(position[3] & 0x00ff);
					if (x == 0xffff && y == 0xffff) {
						sharedMode = 1;
						OSDToolBar.getInstance().setFullScreenMode(true);
					} else {
						OSDToolBar.getInstance().setFullScreenMode(false);
					}
					// Example: a first request with 0xffff/0xffff returns 1 without showing
					// anything. applyState stores 1 in lastState, so the next request goes on to
					// show the frame.
					if (lastState == 0)
						return sharedMode;
					if (sharedMode == 2) {
						state.setLocation(decodeCoord(x), decodeCoord(y));
					}
				}
				// The raise-to-front sequence runs twice before the empty packet is sent, and each
				// run ends with always-on-top off.
				disposeOnLinux(state);
				state.setAlwaysOnTop(true);
				state.setState(JFrame.NORMAL);
				state.toFront();
				state.setVisible(true);
				state.setAlwaysOnTop(false);
				state.setAlwaysOnTop(true);
				state.setState(JFrame.NORMAL);
				state.toFront();
				state.setVisible(true);
				state.setAlwaysOnTop(false);

				sendEmptyPacket();
			} else {
				// Hiding also disposes the frame, freeing its native resources.
				state.setVisible(false);
				disposeFrame(state);
			}
		}
		return 0;
	}

	/* Encodes the window location as 4 bytes.
	 * Returns (100, 100) for null, (0xffff, 0xffff) for full screen or non-frame objects.
	 */
	@Override
	public byte[] getWindowPoint(Object state)
	{
		Point p = null;
		if(state == null) p = new Point(100, 100);
		else if(state instanceof JFrame) {
			JFrame f = (JFrame)state;
			if(f.isUndecorated()) {  // full screen mode
				p = new Point(0xffff, 0xffff);
			} else {
				p = f.getLocation();
			}
		} else p = new Point(0xffff, 0xffff);

		// Example: a decorated frame at (-10, 300) encodes as FF F6 01 2C, which decodeCoord reads
		// back as -10 and 300.
		byte[] pos = new byte[4];
		pos[0] = (byte) ((p.x >> 8) & 0xff);
		pos[1] = (byte) (p.x & 0xff);
		pos[2] = (byte) ((p.y >> 8) & 0xff);
		pos[3] = (byte) (p.y & 0xff);
		return pos;
	}

	/**
	 * Status, data and exchange notifications are accepted and ignored, and each returns 0.
	 */
	@Override
	public int setStatus(int status)
	{
		return 0;
	}

	@Override
	public int onData(byte[] data)
	{
		return 0;
	}

	@Override
	public int onExchange(byte[] d, byte[] sn, int event)
	{
		return 0;
	}

	/**
	 * Reads the config lines into AppState, then hands standard input to ClientProtocolThread;
	 * replies leave through standard output via sendCommand.
	 */
	public static void main (String[] args)
	{
		readConfigLines();
		new ClientProtocolThread(System.in).start();
	}

	/**
	 * Reads at most 20 text lines from a classpath resource; slots past the last line stay null.
	 * Any failure is swallowed, keeping whatever was read, and each call replaces
	 * AppState.configLines.
	 */
	private static String[] readConfigLines() {
		String[] configs = new String[20];
		try {
			ClassLoader cl = CC2000ClientShell.class.getClassLoader();
			URL url = cl.getResource("resources/images/cfg.gif");
			BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream()));
			int count = 0;
			for (;;) {
				String line = br.readLine();
				if (line == null) break;
				configs[count] = line;
				count += 1;
				if (count >= 20) break;
			}
		} catch (Exception e) {}
		AppState.configLines = configs;
		return configs;
	}

	/**
	 * 클라이언트 초기화.
	 */
	@Override
	public int initialize(int port)
	{
		int result = 0;
		try {
			// Sends event 5 with no payload, using the port number as did. Its return value
			// becomes this method's result, or 0 if sending fails.
			result = sendCommand(port, 5, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The dispatcher is installed on the current keyboard focus manager, so it sees key events
		// for every focused window in the application.
		KeyDispatcher globalDispatcher = new KeyDispatcher();
		KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		manager.addKeyEventDispatcher(globalDispatcher);
		VideoViewController viewController = CC2000ClientHandler.getInstance().getDevice(0);
		if(viewController != null) {
			JFrame topFrame = viewController.getTopFrame();
			if(topFrame != null) {
				final JFrame tanslucentFrame = topFrame;
				AppState.mainComponent = topFrame.getContentPane();
				String[] configLines = readConfigLines();
				String title = configLines[0];
				tanslucentFrame.setTitle(title);
				tanslucentFrame.setIconImage(ImageLoader.loadImage("logo.jpg"));
				// Model 3 only sets the address text. Every other model gets the layered panels,
				// and models 100 and 101 also get the address and a fixed text pair.
				if(AppState.model != 3) {
					addToLayeredPane(tanslucentFrame);
					if(AppState.model == 100 || AppState.model == 101) {
						String title1 = getDipAddress();
						SettingsRegistry.settingListener.setTextPair(0, title1, "");
						String code = "80X24";
						SettingsRegistry.settingListener.showTextPair(0, code, "");
					}
				} else {
					String text = getDipAddress();
					SettingsRegistry.settingListener.setTextPair(0, text, "");
				}
			}
		}

		// The soft keyboard becomes the registry's key handler and receives the five stored
		// modifier flags.
		SoftKeyboardManager.getInstance().start();
		SettingsRegistry.keyHandler = SoftKeyboardManager.getInstance();
		SettingsRegistry.keyHandler.setModifierState(ClientSetup.modifierFlags[0], ClientSetup.modifierFlags[1], ClientSetup.modifierFlags[2], ClientSetup.modifierFlags[3], ClientSetup.modifierFlags[4]);

		OSDToolBar toolBar = OSDToolBar.getInstance();
		toolBar.centerHorizontally();
		toolBar.clickCursorItem(OSDToolBar.videoSettings.cursorMode);
		// Zoom item 0 is clicked before run and again after the ini data has been validated.
		toolBar.clickZoomItem(0);

		toolBar.run();
		ViewerIniData.validateOSDToolBarData();
		ViewerIniData.validateDlgUIData();

		toolBar.clickZoomItem(0);

		// Reports status 0 and then status 1 for the first port through event 23.
		sendStatusByte((byte)0);
		sendStatusByte((byte)1);
		if(!isEnabled())
			PortMenuBuilder.showStatus(true, "Port disabled");
		return result;
	}

	public static boolean isEnabled()
	{
		// A portAccess of 0 means disabled; any other value, including a negative one, means
		// enabled.
		if(AppState.portAccess == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Builds a 17-byte payload: port.readPort handles the first 16 bytes and the last byte carries
	 * the status. The payload is sent through the transport's listener with the port's mode as
	 * did.
	 */
	private void sendStatusByte(byte status)
	{
		ClientPort port = (ClientPort)PortMenuBuilder.instance.transport.getFrames().elementAt(0);
		byte[] payload = new byte[17];
		port.readPort(payload, new byte[8]);
		payload[16] = status;
		try {
			PortMenuBuilder.instance.transport.listener.sendCommand(port.getMode(), 23, payload);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * port 변경
	 */
	@Override
	public int showPort(byte[] did)
	{
		String x = "";
		for(int i=0; i < did.length; i++)
			x += Integer.toString((did[i] & 0xff) + 0x100, 16).substring(1);
		CC2000ClientHandler.getInstance().showText(0, "Show port: did=" + x);
		PortMenuBuilder.instance.selectByDid(did);
		PortMenuBuilder.instance.sendSlot();
		return 0;
	}

	@Override
	public byte[] getPortId(byte[] did)
	{
		// Returns null, with a printed stack trace, when no port matches the DID.
		DevicePort dp = PortMenuBuilder.instance.getPortByDid(did);
		if (dp == null) {
			Exception e = new Exception("No port from DID.");
			e.printStackTrace();
			return null;
		}
		return dp.portId;
	}

	@Override
	public String getPortLabel(byte[] did)
	{
		DevicePort dp = PortMenuBuilder.instance.getPortByDid(did);
		if (dp == null) {
			Exception e = new Exception("No port from DID.");
			e.printStackTrace();
			return null;
		}
		// The title is re-read from the resource on each call, and the label reads "title ---
		// device \ port".
		String title = readConfigLines()[0];
		return title + " --- " + dp.devName + " \\ " + dp.portName;
	}

	private void writePacket(byte[] data)
			throws IOException
	{
		// An ExitWatchdog for this shell runs while the write and flush may block and is
		// interrupted once they finish. As a daemon thread it never keeps the JVM alive, and the
		// synchronized sendCommand keeps packets from interleaving.
		Thread watchdog = new Thread(new ExitWatchdog(this));
		watchdog.setDaemon(true);
		watchdog.start();
		out.write(data);
		out.flush();
		if(watchdog.isAlive()) watchdog.interrupt();
	}

	private void addToLayeredPane(JFrame tanslucentFrame)
	{
		if(tanslucentFrame == null) return;
		// The drag panel is hidden before it is added. The modal panel goes to MODAL_LAYER and the
		// rest to POPUP_LAYER, with the icon button added only when it exists.
		AppState.dragPanel.setVisible(false);

		tanslucentFrame.getLayeredPane().add(AppState.modalPanel, new Integer(JLayeredPane.MODAL_LAYER.intValue()));
		tanslucentFrame.getLayeredPane().add(AppState.infoPanel, new Integer(JLayeredPane.POPUP_LAYER.intValue()));
		tanslucentFrame.getLayeredPane().add(AppState.menuPanel, new Integer(JLayeredPane.POPUP_LAYER.intValue()));

		if( OSDToolBar.iconButton != null )
			tanslucentFrame.getLayeredPane().add(OSDToolBar.iconButton, new Integer(JLayeredPane.POPUP_LAYER.intValue()));

		tanslucentFrame.getLayeredPane().add(AppState.dragPanel, new Integer(JLayeredPane.POPUP_LAYER.intValue()));
		tanslucentFrame.getLayeredPane().add(AppState.toolPanel, new Integer(JLayeredPane.POPUP_LAYER.intValue()));
	}

	/**
	 * Polls the open frames once per second until one whose title contains iconTitle has a layered
	 * pane, then adds the panels and retitles it. It does not return until such a frame appears or
	 * an exception occurs.
	 */
	private void attachToViewerFrame(String iconTitle)
	{
		Frame[] frames = Frame.getFrames();
		try {
			Frame viewerFrame = null;
			while(true) {
				viewerFrame = findFrameByTitle(frames, iconTitle);
				if(viewerFrame != null) {
					((JFrame)viewerFrame).getLayeredPane().add(AppState.dragPanel, new Integer(JLayeredPane.DRAG_LAYER.intValue()));
					((JFrame)viewerFrame).getLayeredPane().add(AppState.infoPanel, new Integer(JLayeredPane.POPUP_LAYER.intValue()));
					((JFrame)viewerFrame).getLayeredPane().add(AppState.menuPanel, new Integer(JLayeredPane.POPUP_LAYER.intValue()));
					((JFrame)viewerFrame).setTitle("CC2000 Java Viewer");
					break;
				} else {
					Thread.sleep(1000L);
					frames = Frame.getFrames();
				}
			}
		} catch(Exception e){e.printStackTrace();}
	}

	private Frame findFrameByTitle(Frame[] frames, String iconTitle)
	{
		for(int i=0; i<frames.length;i++)
			if(frames[i] != null && frames[i].getTitle().indexOf(iconTitle) >= 0) {
				// Frames that are not JFrames throw ClassCastException here, which is swallowed,
				// so they are skipped.
				try {
					if(((JFrame)frames[i]).getLayeredPane() != null)
						return frames[i];
				}catch(Exception e) {}
			}
		return null;
	}

	/**
	 * With a proxy, returns the value of the first "DIP" entry in the semicolon-separated proxy
	 * string, so "A=1;DIP=x" gives "x". Without a proxy, or when no entry matches, it returns the
	 * server IP.
	 */
	public static String getDipAddress()
	{
		String defaultIp = AppState.serverIp;
		if(AppState.isProxyEnabled()) {
			String endpoint = AppState.proxySettings.proxyString;
			String[] toks = endpoint.split(";");
			for(int i = 0; i < toks.length; i++) {
				String[] parts = toks[i].split("=");
				if(parts[0].equals("DIP")) return parts[1];
			}
			return defaultIp;
		}
		return defaultIp;
	}

	/**
	 * Directory containing the running code source.
	 */
	public static String getAppDir()
	{
		// Falls back to user.dir if the code source location cannot be resolved.
		if(baseDir != null) return baseDir;
		String path = System.getProperty("user.dir");
		try {
			URI uri = CC2000ClientShell.class.getProtectionDomain().getCodeSource().getLocation().toURI();
			File jarPath = new File(uri);
			File dir = jarPath.getParentFile();
			path = dir.getAbsolutePath();
		} catch(Exception e){e.printStackTrace();}
		return path;
	}

	public static String getSecondOption()
	{
		// Stays null unless the proxy settings hold at least two string options.
		String secondOption = null;
		if(AppState.proxySettings != null && AppState.proxySettings.strOpts != null && AppState.proxySettings.strOpts.length > 1) {
			secondOption = AppState.proxySettings.strOpts[1];
		}
		return secondOption;
	}

	/**
	 * Opened lazily once and reused for every log line; a failed open leaves it null, so the next
	 * call tries again.
	 */
	private static FileOutputStream logStream = null;

	private static FileOutputStream openLogStream()
	{
		if(logStream != null) return logStream;

		FileOutputStream os = null;
		try {
			URI uri = CC2000ClientShell.class.getProtectionDomain().getCodeSource().getLocation().toURI();
			File workingDir = new File(uri);
			// Math.random in the name gives each run its own log file next to the code source.
			File logFile = new File(workingDir.getParentFile(), "CCViewerClient" + Math.random() + ".txt");
			os = new FileOutputStream(logFile);
		} catch(Exception e) { e.printStackTrace(); }
		logStream = os;
		return os;
	}

	public static void writeLog(Object log)
	{
		try {
			FileOutputStream os = openLogStream();
			// Each entry reads "Log(date): text" and ends with CRLF. Errors, including a null
			// stream, are printed and the entry is dropped.
			os.write(("Log(" + new Date().toString() + "): " + log + "\r\n").getBytes());
			os.flush();
		}catch(Exception e) {e.printStackTrace();}
	}

	/**
	 * Maps each frame to its size before entering full screen.
	 */
	private HashMap savedSizes = new HashMap();
}
