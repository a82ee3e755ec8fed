package unnamed;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import standin.AppletHost;

/**
 * The browser login page, LoginApplet in the applet host with the device's address and port as
 * its page's parameters: its form login starts the client in the page and reaches the device.
 */
class LoginAppletTest {

	@Test
	void formLoginReachesTheDevice() throws Exception {
		DeviceRun device = new DeviceRun("password");
		AppletHost host = AppletHost.start(new String[] {"unnamed.LoginApplet", "host=127.0.0.1", "port=" + device.port});
		Dialogs.waitUntil(() -> host.isActive() && LoginApplet.getInstance().loginPanel.isShowing());
		LogoPanel page = LoginApplet.getInstance().loginPanel;
		SwingUtilities.invokeAndWait(() -> {
			page.setUsername("administrator");
			page.setPassword("password");
			page.getSubmitButton().doClick();
		});
		device.waitFor("legacy login user=administrator accepted");
	}
}
