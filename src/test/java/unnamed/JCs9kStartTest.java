package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;


/**
 * The README's start, JCs9k.main with the device's address on its command line (the port as the
 * code takes it: the shell's AppState.port, here the stand-in's), against the knproduct device
 * stand-in: the legacy login, the video mode and first frame, and the device going away reported
 * as a lost connection.
 */
class JCs9kStartTest {

	@Test
	void mainLogsInGetsTheVideoAndReportsTheLostConnection() throws Exception {
		DeviceRun device = new DeviceRun("password");
		device.startClient();
		device.waitFor("legacy login user=administrator accepted");
		device.waitFor("sent frame");
		JCs9k app = JCs9k.getInstance();
		assertEquals("127.0.0.1", app.getHostName());
		Dialogs.waitUntil(() -> app.inputHandler != null && app.inputHandler.frameWidth == 1024);

		device.stop();
		assertEquals("Lost connection.", Dialogs.waitForMessage(null));
	}
}
