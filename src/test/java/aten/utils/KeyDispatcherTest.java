package aten.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import aten.AppState;
import aten.ClientConnection;
import aten.ClientPort;
import aten.CC2000Client.CC2000ClientHandler;
import aten.CC2000Client.ClientProtocolThread;
import aten.CC2000Client.PortMenuBuilder;
import aten.OSDToolBar.OSDToolBar;
import aten.Setting.SettingsRegistry;
import aten.Setting.VSData;
import aten.Setting.VideoViewController;
import aten.utils.Data.ChangePortUIData;
import aten.utils.Data.ViewerIniData;

class KeyDispatcherTest {

	/** A shell of one open port whose transport records the commands it sends; returns them. */
	List<Integer> startShell() {
		List<Integer> events = new ArrayList<Integer>();
		ClientProtocolThread transport = new ClientProtocolThread(new ByteArrayInputStream(new byte[0]));
		transport.listener = (ClientConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { ClientConnection.class }, (p, m, a) -> {
					if (m.getName().equals("sendCommand"))
						events.add((Integer) a[1]);
					return m.getReturnType() == int.class ? Integer.valueOf(0) : null;
				});
		transport.getFrames().add(Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ClientPort.class },
				(p, m, a) -> m.getReturnType() == int.class ? Integer.valueOf(0) : null));
		new PortMenuBuilder(transport, new Vector());
		OSDToolBar.videoSettings = SettingsRegistry.videoSettings = new VSData();
		ViewerIniData.uiData = new ChangePortUIData();
		ViewerIniData.uiData.nFlags = 1;
		return events;
	}

	@Test
	void pEntersCaptureModeEscShowsTheToolbarAndAnyOtherKeyLeavesCaptureMode() throws Exception {
		List<Integer> events = startShell();

		SwingUtilities.invokeAndWait(() -> {
			AppState.osdPanel = new OSDPanel();
			AppState.popupTip = new PopupTip();
			AppState.statusPanel = new JPanel();
			AppState.messageTip = new PopupTip();
			AppState.deviceInfo = new AppState.DeviceOptions();
			JFrame frame = new JFrame();
			CC2000ClientHandler.getInstance().setVideoView(0, (VideoViewController) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class[] { VideoViewController.class }, (p, m, a) -> m.getName().equals("getTopFrame") ? frame : null));
			KeyDispatcher keys = new KeyDispatcher();
			JPanel view = new JPanel();
			for (int code : new int[] { KeyEvent.VK_P, KeyEvent.VK_ESCAPE, KeyEvent.VK_A })
				keys.dispatchKeyEvent(new KeyEvent(view, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
		});
		PortMenuBuilder.instance = null;
		assertEquals("[26, 10, 27]", events.toString());
		assertEquals(0, ViewerIniData.uiData.nFlags & 2);
	}

	@Test
	void escShowsTheToolbarOfAOnePortShellWhoseToolbarHasNoAutoscan() throws Exception {
		List<Integer> events = startShell();
		// one port: the toolbar leaves out port navigation and autoscan
		AppState.ports = new Vector();
		AppState.deviceInfo = new AppState.DeviceOptions();
		AppState.deviceInfo.strModuleName = "";
		AppState.deviceInfo.strOpts = new String[] { "", "", "" };
		Field toolbar = OSDToolBar.class.getDeclaredField("instance");
		toolbar.setAccessible(true);
		toolbar.set(null, null);

		SwingUtilities.invokeAndWait(() -> {
			AppState.osdPanel = new OSDPanel();
			AppState.popupTip = new PopupTip();
			AppState.statusPanel = new JPanel();
			AppState.messageTip = new PopupTip();
			new KeyDispatcher().dispatchKeyEvent(new KeyEvent(new JPanel(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
		});
		PortMenuBuilder.instance = null;
		assertEquals("[10]", events.toString());
	}
}
