package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The start against a device whose password is not the one the client logs in with: the device
 * refuses the legacy login and hangs up, and the client reports it as its code says, while its
 * splash shows the login's progress.
 */
class JCs9kRefusedLoginTest {

	@Test
	void wrongPasswordIsRefusedAndReportedUnderTheSplash() throws Exception {
		DeviceRun device = new DeviceRun("secret");
		device.startClient();
		device.waitFor("legacy login user=administrator refused");
		assertEquals("Server not responding.", Dialogs.waitForMessage(null));
		NewLogo splash = JCs9k.getInstance().splashLogo;
		assertTrue(splash.getFrame().isShowing());
		assertEquals("Login authenticating...", splash.progressBar.text);
		Dialogs.confirm();
		assertEquals("Login failed.", Dialogs.waitForMessage(null));
	}
}
