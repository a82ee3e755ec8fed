package aten.CC2000Client;

import aten.AppState;
import aten.BinaryCodec;
import aten.ClientConnection;
import aten.ClientPort;
import aten.DevicePort;
import aten.Macro.EncMacroData;
import aten.Macro.KeyMacroMatcher;
import aten.Macro.MacroModFrame;
import aten.OSDToolBar.OSDToolBar;
import aten.Setting.SettingsRegistry;
import aten.utils.ModeStore;
import aten.utils.OSDPanel;
import aten.utils.PopupTip;
import aten.utils.Data.ChangePortUIData;
import aten.utils.Data.DataConversion;
import aten.utils.Data.ViewerIniData;

import com.main.ViewerSession;

import unnamed.TerminalViewer;

import java.awt.event.ActionEvent;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Reads the management server's commands from standard input and drives the shell. A command
 * has the frame layout CC2000ClientShell.sendCommand writes (8-byte header, length, device id,
 * code, payload). Codes:
 * 1 login data (UTF-8 lines "name=value", name an AppState field or deviceInfo./proxySettings.
 *   field, byte arrays in hex, string arrays comma-separated; portFlags gives each port's flags),
 * 2 port list (DevicePort records), 3 open a port (dongle id 16, port id 8, then optionally the
 * UI packet PortMenuBuilder.buildUiPacket makes), 4 window state (enabled 1, position 4),
 * 5 thumbnail (width 4, height 4), 6 toolbar action (its command text), 7 close, 8 macros (a
 * serialized EncMacroData, as the shell sends them with event 24).
 */
public class ClientProtocolThread extends Thread
{
	public ClientConnection listener = null;
	private Vector frames = new Vector();
	private DataInputStream in;
	private int[] portFlags = new int[0];

	public ClientProtocolThread(InputStream in)
	{
		this.in = new DataInputStream(in);
	}

	public Vector getFrames()
	{
		return frames;
	}

	/** Sends to the server for the first port; a failure is reported to the server's log. */
	public void sendPacket(int event, byte[] data)
	{
		try {
			listener.sendCommand(((ClientPort) frames.elementAt(0)).getMode(), event, data);
		} catch (Exception e) {
			reportError(e);
		}
	}

	public void reportError(Exception e)
	{
		CC2000ClientHandler.getInstance().logException(0, e);
	}

	@Override
	public void run()
	{
		try {
			byte[] header = new byte[8];
			while (true) {
				in.readFully(header);
				byte[] payload = new byte[in.readInt()];
				int did = in.readInt();
				int event = in.readInt();
				in.readFully(payload);
				PacketLogger.log("Recv:".getBytes());
				PacketLogger.log(payload);
				try {
					handle(did, event, payload);
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) reportError(e);
				}
			}
		} catch (EOFException e) {
			CC2000ClientShell.writeLog("server closed the input");
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.exit(0);
	}

	private void handle(int did, int event, byte[] payload) throws Exception
	{
		ClientPort port = frames.isEmpty() ? null : (ClientPort) frames.elementAt(0);
		switch (event) {
		case 1:
			if (listener == null) start(did);
			readLogin(new String(payload, "UTF8"));
			break;
		case 2:
			PortMenuBuilder builder = new PortMenuBuilder(this, payload, 0, payload.length);
			AppState.ports.clear();
			for (int i = 0; i < builder.rootGroups.size(); i++)
				AppState.ports.addAll((Vector) builder.rootGroups.elementAt(i));
			AppState.portTable = new byte[AppState.ports.size()][2][8];
			for (int i = 0; i < AppState.ports.size(); i++) {
				AppState.portTable[i][0] = ((DevicePort) AppState.ports.elementAt(i)).portId;
				AppState.portTable[i][1][0] = (byte) (i < portFlags.length ? portFlags[i] : 1);
			}
			AppState.portListMenu = builder.buildMenu();
			break;
		case 3:
			openPort(did, payload);
			break;
		case 4:
			byte[] position = new byte[4];
			System.arraycopy(payload, 1, position, 0, 4);
			port.notifyOpen(payload[0] != 0, position);
			break;
		case 5:
			byte[] aid = new byte[16];
			byte[] aport = new byte[8];
			port.readPort(aid, aport);
			port.capturePort(aid, aport, BinaryCodec.bytesToInt(payload, 0), BinaryCodec.bytesToInt(payload, 4));
			break;
		case 6:
			port.handleAction(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, new String(payload, "UTF8")));
			break;
		case 7:
			System.exit(0);
		case 8:
			MacroModFrame.getInstance().applyMacroData((EncMacroData) DataConversion.getObject(payload));
			break;
		}
	}

	/** Creates the shell, the handler that reports to the server, and the settings. */
	private void start(int did)
	{
		CC2000ClientShell shell = new CC2000ClientShell(did);
		listener = shell;
		// Standard output now carries only the shell's frames; stray prints go to standard error.
		System.setOut(System.err);
		CC2000ClientHandler.getInstance().setConnection(shell);
		SettingsRegistry.settingListener = CC2000ClientHandler.getInstance();
		SettingsRegistry.keyEventFilter = KeyMacroMatcher.getInstance();
		CC2000ClientHandler.installErrorRedirect();
		SettingsRegistry.videoSettings = ModeStore.load(false);
		// after the load: the macro window keeps the lists that the stored settings bring
		MacroModFrame.getInstance();
		OSDToolBar.videoSettings = SettingsRegistry.videoSettings;
	}

	/** The shared panes; the toolbar reads the product, the device options and the port menu. */
	private void createPanes()
	{
		AppState.popupTip = new PopupTip();
		AppState.messageTip = new PopupTip();
		AppState.osdPanel = new OSDPanel();
		AppState.infoPanel = AppState.popupTip;
		AppState.menuPanel = AppState.osdPanel;
		AppState.toolPanel = OSDToolBar.getInstance();
		AppState.dragPanel = AppState.messageTip;
		AppState.modalPanel = new JPanel();
		AppState.statusPanel = new JPanel();
	}

	private void readLogin(String text) throws Exception
	{
		String[] lines = text.split("\n");
		for (int i = 0; i < lines.length; i++) {
			int eq = lines[i].indexOf('=');
			if (eq <= 0) continue;
			String name = lines[i].substring(0, eq).trim();
			String value = lines[i].substring(eq + 1).trim();
			if (name.equals("portFlags")) {
				String[] f = value.split(",");
				portFlags = new int[f.length];
				for (int j = 0; j < f.length; j++) portFlags[j] = Integer.parseInt(f[j].trim());
				continue;
			}
			Object target = null;
			Class type = AppState.class;
			int dot = name.indexOf('.');
			if (dot > 0) {
				Field holder = AppState.class.getField(name.substring(0, dot));
				if (holder.get(null) == null) holder.set(null, new AppState.DeviceOptions());
				target = holder.get(null);
				type = AppState.DeviceOptions.class;
				name = name.substring(dot + 1);
			}
			setField(type.getField(name), target, value);
		}
	}

	private static void setField(Field f, Object target, String value) throws Exception
	{
		Class t = f.getType();
		if (t == int.class) f.setInt(target, Integer.parseInt(value));
		else if (t == boolean.class) f.setBoolean(target, Boolean.parseBoolean(value));
		else if (t == byte[].class) f.set(target, DataConversion.convertHexString2Bytes(value));
		else if (t == String[].class) f.set(target, value.split(","));
		else f.set(target, value.replace("\\x7f", "\u007f"));
	}

	/** Opens the first port: a terminal for products 100 and 101, else a console viewer. */
	private void openPort(int did, byte[] payload) throws Exception
	{
		byte[] aid = new byte[16];
		byte[] aport = new byte[8];
		if (AppState.toolPanel == null) createPanes();
		System.arraycopy(payload, 0, aid, 0, 16);
		System.arraycopy(payload, 16, aport, 0, 8);
		if (payload.length > 24 + 14)
			ViewerIniData.uiData = (ChangePortUIData) DataConversion.getObject(payload, 24 + 14, payload.length - 24 - 14);
		if (AppState.model == 100 || AppState.model == 101) {
			TerminalViewer terminal = new TerminalViewer();
			frames.add(terminal);
			terminal.setListener(listener);
			terminal.setMode(did);
			terminal.createViewer();
			terminal.openPort(aid, aport, null, null, null);
		} else {
			ViewerSession session = new ViewerSession();
			frames.add(session);
			session.setListener(listener);
			session.setMode(did);
			session.connId = aid;
			session.port = aport;
			session.connect();
		}
	}
}
