package aten.Macro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;
import java.io.DataOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import aten.AppState;
import aten.ClientPort;
import aten.DevicePort;
import aten.CC2000Client.CC2000ClientHandler;
import aten.CC2000Client.ClientProtocolThread;
import aten.CC2000Client.ClientProtocolThreadTest;
import aten.CC2000Client.PortMenuBuilder;
import aten.Setting.CC2KMacroData;
import aten.Setting.SettingsRegistry;
import aten.Setting.VSData;
import aten.Setting.VideoViewController;
import aten.OSDToolBar.OSDToolBar;
import aten.utils.Data.DataConversion;

class MacroSyncTest {

	@Test
	void systemMacrosFromTheServerAreListedAndTheOpenPortsMacroGoesToItsDevice() throws Exception {
		OSDToolBar.videoSettings = SettingsRegistry.videoSettings = new VSData();
		AppState.mainComponent = new JPanel();
		DevicePort open = new DevicePort();
		System.arraycopy("dongle-0000001".getBytes(), 0, open.dongleId, 0, 14);
		open.nSysMacroId = 7;
		open.devName = "Station 1";
		open.portName = "Console 1";
		PipedOutputStream server = new PipedOutputStream();
		ClientProtocolThread transport = new ClientProtocolThread(new PipedInputStream(server, 1 << 16));
		transport.setDaemon(true);
		transport.getFrames().add(Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ClientPort.class },
				(p, m, a) -> {
					if (m.getName().equals("readPort"))
						System.arraycopy(open.dongleId, 0, a[0], 0, 16);
					return m.getReturnType() == int.class ? Integer.valueOf(0) : null;
				}));
		Vector ports = new Vector();
		ports.add(open);
		new PortMenuBuilder(transport, ports).buildMenu();
		List<String> items = Collections.synchronizedList(new ArrayList<String>());
		CC2000ClientHandler.getInstance().setVideoView(0, (VideoViewController) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { VideoViewController.class }, (p, m, a) -> {
					if (m.getName().equals("setMenuItems"))
						for (Object o : (Vector) a[0])
							items.add(((CC2KMacroData) o).keycode + "/" + ((CC2KMacroData) o).state);
					return m.getReturnType() == int.class ? Integer.valueOf(0) : null;
				}));

		MacroData login = new MacroData("Login");
		login.macroId = 7;
		login.getMacrokey().add(MacroHotkeyTest.key(KeyEvent.VK_A, 0x8001));
		login.getMacrokey().add(MacroHotkeyTest.key(KeyEvent.VK_A, 0x8002));
		SysMacro sent = new SysMacro(7);
		sent.setMacroData(login);
		EncMacroData list = new EncMacroData();
		list.option = 3;
		list.SysUserMacroList = new Vector();
		list.SysUserMacroList.add(sent);
		SwingUtilities.invokeAndWait(() -> MacroModFrame.getInstance());
		// the server's macros come as its command 8
		transport.start();
		ClientProtocolThreadTest.send(new DataOutputStream(server), 8, DataConversion.getBytes(list));
		for (int i = 0; i < 100 && items.isEmpty(); i++)
			Thread.sleep(100);

		assertEquals("Login", ((MacroData) MacroManager.getInstance().getOtherMacros().get(0)).getName());
		assertEquals("[65/32769, 65/32770]", items.toString());
	}

	@Test
	void aServerMacroWithTheRightCtrlKeyKeepsTheRightCtrlKey() {
		AppState.mainComponent = new JPanel();
		MacroData macro = new MacroData("Right Ctrl");
		macro.macroId = 8;
		for (int state : new int[] { 0x8001, 0x8002 }) {
			KbMsData k = MacroHotkeyTest.key(KeyEvent.VK_CONTROL, state);
			k.keylocation = KeyEvent.KEY_LOCATION_RIGHT;
			macro.getMacrokey().add(k);
		}
		SysMacro sent = new SysMacro(8);
		sent.setMacroData(macro);
		SysMacro received = new SysMacro();
		assertEquals(0, received.setMacroBytes(sent.getMacroBytes(), new int[1], false));

		StringBuilder keys = new StringBuilder();
		for (Object o : received.getMacroData().getMacrokey())
			keys.append(((KbMsData) o).keycode).append('/').append(((KbMsData) o).keylocation).append(' ');
		assertEquals("17/3 17/3 ", keys.toString());
	}
}
