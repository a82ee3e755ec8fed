package aten.OSDToolBar;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import aten.AppState;
import aten.ClientPort;
import aten.CC2000Client.ClientProtocolThread;
import aten.CC2000Client.PortMenuBuilder;
import aten.Setting.SettingsRegistry;
import aten.Setting.VSData;

class ToolBarCommandTest {

	@Test
	void aClickedToolbarButtonSendsItsCommandToTheOpenPort() throws Exception {
		List<String> commands = new ArrayList<String>();
		ClientPort port = (ClientPort) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ClientPort.class },
				(proxy, method, args) -> {
					if (method.getName().equals("handleAction"))
						commands.add(((ActionEvent) args[0]).getActionCommand());
					return method.getReturnType() == int.class ? Integer.valueOf(0) : null;
				});
		ClientProtocolThread transport = new ClientProtocolThread(new ByteArrayInputStream(new byte[0]));
		transport.getFrames().add(port);
		new PortMenuBuilder(transport, new Vector());
		OSDToolBar.videoSettings = SettingsRegistry.videoSettings = new VSData();

		SwingUtilities.invokeAndWait(() -> {
			OSDToolBar bar = OSDToolBar.getInstance();
			AppState.deviceInfo = new AppState.DeviceOptions();
			bar.setNoSignal(false);
			for (Component c : ((JPanel) bar.getComponent(0)).getComponents()) {
				OSDButton button = (OSDButton) c;
				if (button.getActionCommand().equals("CADCmd")) {
					button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
					button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
				}
			}
		});
		PortMenuBuilder.instance = null;
		assertEquals("[CADCmd]", commands.toString());
	}
}
