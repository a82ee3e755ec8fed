package aten.Macro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import aten.AppState;
import aten.ClientConnection;
import aten.ClientPort;
import aten.CC2000Client.ClientProtocolThread;
import aten.CC2000Client.PortMenuBuilder;
import aten.OSDToolBar.SoftKeyboardManager;
import aten.OSDToolBar.OSDToolBar;
import aten.Setting.SettingsRegistry;
import aten.Setting.VSData;
import aten.utils.Data.DataConversion;

class MacroRecordPlayTest {

	static Object answer(Class<?> type) {
		return type == int.class ? Integer.valueOf(0) : null;
	}

	@Test
	void aRecordedMacroGoesToTheDeviceAndPlaysItsKeysToTheView() throws Exception {
		List<Object[]> sent = Collections.synchronizedList(new ArrayList<Object[]>());
		ClientProtocolThread transport = new ClientProtocolThread(new ByteArrayInputStream(new byte[0]));
		transport.listener = (ClientConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { ClientConnection.class }, (p, m, a) -> {
					if (m.getName().equals("sendCommand"))
						sent.add(a);
					return answer(m.getReturnType());
				});
		transport.getFrames().add(Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ClientPort.class },
				(p, m, a) -> answer(m.getReturnType())));
		new PortMenuBuilder(transport, new Vector());
		List<String> keys = Collections.synchronizedList(new ArrayList<String>());
		SettingsRegistry.keyListener = new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				keys.add("press " + e.getKeyCode());
			}

			public void keyReleased(KeyEvent e) {
				keys.add("release " + e.getKeyCode());
			}
		};
		OSDToolBar.videoSettings = SettingsRegistry.videoSettings = new VSData();

		MacroManager.getInstance().getUserMacros().clear();
		JPanel screen = new JPanel();
		SwingUtilities.invokeAndWait(() -> {
			JFrame view = new JFrame();
			view.add(screen);
			view.setSize(800, 600);
			view.setVisible(true);
			AppState.mainComponent = screen;
			SoftKeyboardManager.getInstance().start();

			MacroModFrame frame = MacroModFrame.getInstance();
			frame.showWindow(true);
			frame.handleCommand(new ActionEvent(frame, 0, "ConfigMacro"));
			frame.handleCommand(new ActionEvent(frame, 0, "Record"));
			SettingsRegistry.fallbackKeyListener.keyPressed(new KeyEvent(screen, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_Q, 'q'));
			SettingsRegistry.fallbackKeyListener.keyReleased(new KeyEvent(screen, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_Q, 'q'));
			frame.handleAction(new ActionEvent(frame.toolBar.recordButton, 0, "Done"));
		});

		Object[] macro = sent.get(sent.size() - 1);
		assertEquals(24, macro[1]);
		EncMacroData data = (EncMacroData) DataConversion.getObject((byte[]) macro[2], 0, ((byte[]) macro[2]).length);
		MacroData recorded = ((UserMacro) data.SysUserMacroList.get(0)).getMacroData();
		assertEquals(2, recorded.getMacrokey().size());

		SwingUtilities.invokeAndWait(() -> {
			MacroModFrame frame = MacroModFrame.getInstance();
			frame.table.setRowSelectionInterval(0, 0);
			frame.handleCommand(new ActionEvent(frame, 0, "Play"));
		});
		for (int i = 0; i < 50 && keys.size() < 2; i++)
			Thread.sleep(100);
		assertEquals("[press 81, release 81]", keys.toString());
		PortMenuBuilder.instance = null;
	}

	@Test
	void switchingToSystemMacrosWhileRecordingInTheEditViewKeepsTheMacrosHotkeyAndKeys() throws Exception {
		ClientProtocolThread transport = new ClientProtocolThread(new ByteArrayInputStream(new byte[0]));
		transport.listener = (ClientConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { ClientConnection.class }, (p, m, a) -> answer(m.getReturnType()));
		transport.getFrames().add(Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ClientPort.class },
				(p, m, a) -> answer(m.getReturnType())));
		new PortMenuBuilder(transport, new Vector());
		OSDToolBar.videoSettings = SettingsRegistry.videoSettings = new VSData();
		MacroManager.getInstance().getUserMacros().clear();
		MacroData macro = new MacroData("Hello");
		macro.getHotkey().add(MacroHotkeyTest.key(KeyEvent.VK_F8, 0x8001));
		macro.getHotkey().add(MacroHotkeyTest.key(KeyEvent.VK_F8, 0x8002));
		macro.getMacrokey().add(MacroHotkeyTest.key(KeyEvent.VK_H, 0x8001));
		macro.getMacrokey().add(MacroHotkeyTest.key(KeyEvent.VK_H, 0x8002));
		MacroManager.getInstance().getUserMacros().add(macro);

		SwingUtilities.invokeAndWait(() -> {
			JPanel screen = new JPanel();
			JFrame view = new JFrame();
			view.add(screen);
			view.setSize(800, 600);
			view.setVisible(true);
			AppState.mainComponent = screen;
			SoftKeyboardManager.getInstance().start();

			MacroModFrame frame = MacroModFrame.getInstance();
			frame.showWindow(true);
			frame.handleCommand(new ActionEvent(frame, 0, "ConfigHotkey"));
			frame.handleCommand(new ActionEvent(frame, 0, "ConfigMacro"));
			frame.table.setRowSelectionInterval(0, 0);
			frame.handleCommand(new ActionEvent(frame, 0, "EditList"));
			frame.handleCommand(new ActionEvent(frame, 0, "Edit_Record"));
			frame.handleCommand(new ActionEvent(frame, 0, "ConfigServer"));
		});
		PortMenuBuilder.instance = null;

		assertEquals(KeyEvent.VK_F8, ((KbMsData) macro.getHotkey().get(0)).keycode);
		assertEquals(2, macro.getHotkey().size());
		assertEquals(KeyEvent.VK_H, ((KbMsData) macro.getMacrokey().get(0)).keycode);
		assertEquals(2, macro.getMacrokey().size());
	}
}
