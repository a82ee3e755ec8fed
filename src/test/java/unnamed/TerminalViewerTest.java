package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import aten.AppState;
import aten.ClientConnection;
import aten.Setting.SettingListener;
import aten.Setting.SettingsRegistry;
import aten.Setting.VSData;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/** A Telnet terminal port opened the way the shell opens it, against 127.0.0.1 as .ci/run sets it up. */
class TerminalViewerTest {

	@Test
	void telnetPortLogsInReportsOnlineAndTakesToolbarPasteAndCopy() throws Exception {
		AppState.host = "127.0.0.1";
		AppState.port = 23;
		AppState.protocolType = 101;
		AppState.userNames = "termuser";
		AppState.passwords = "termpass";
		SettingsRegistry.videoSettings = new VSData();
		SettingsRegistry.settingListener = (SettingListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { SettingListener.class }, (proxy, method, args) -> method.getReturnType() == int.class ? 0 : null);
		List<String> sent = new CopyOnWriteArrayList<>();
		ClientConnection server = (ClientConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ClientConnection.class }, (proxy, method, args) -> {
					sent.add(method.getName() + (method.getName().equals("sendCommand") ? " " + args[1] : ""));
					return method.getReturnType() == int.class ? Integer.valueOf(0)
							: method.getReturnType() == String.class ? "Terminal 1" : null;
				});

		TerminalViewer terminal = new TerminalViewer();
		terminal.setListener(server);
		terminal.setMode(7);
		terminal.createViewer();
		for (int i = 0; i < 100 && !sent.contains("sendCommand 21"); i++)
			Thread.sleep(100);
		assertEquals(List.of("initialize", "showPort", "getPortLabel", "sendCommand 21"), sent.subList(0, 4));
		assertEquals("Terminal 1", terminal.getFrame().getTitle());

		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		String shown = "";
		for (int i = 0; i < 100 && !shown.contains(":~$"); i++) { // the script logs in
			Thread.sleep(200);
			terminal.handleAction(new ActionEvent(this, 0, "copyAll"));
			shown = (String) clipboard.getData(DataFlavor.stringFlavor);
		}
		clipboard.setContents(new StringSelection("echo port-$((2+3))\n"), null);
		terminal.handleAction(new ActionEvent(this, 0, "paste"));
		for (int i = 0; i < 100 && !shown.contains("\nport-5"); i++) {
			Thread.sleep(200);
			terminal.handleAction(new ActionEvent(this, 0, "copyAll"));
			shown = (String) clipboard.getData(DataFlavor.stringFlavor);
		}
		terminal.viewer.stop();
		assertTrue(shown.contains("\nport-5"), shown);
	}
}
