package unnamed;

import org.junit.jupiter.api.Test;

import aten.AppState;

/**
 * The keyed login, as a launcher starts the client (launchMode 1 with its key material and
 * session data in AppState), against the knproduct device stand-in.
 */
class JCs9kKeyedLoginTest {

	@Test
	void keyedLoginIsAcceptedAndTheVideoComes() throws Exception {
		DeviceRun device = new DeviceRun("password");
		JCs9k.launchMode = 1;
		// the launcher's key material: zeros, as the stand-in's when it is given none
		AppState.privateKey = new byte[256];
		AppState.publicKey = new byte[32];
		AppState.authData = new byte[0];
		device.startClient();
		device.waitFor("keyed login user=administrator accepted");
		device.waitFor("sent frame");
	}
}
