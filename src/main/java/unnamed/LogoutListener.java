/*
 * On splash dismissal, closes the owner's socket if present, ignoring close errors, then stops the
 * JCs9k instance and exits the JVM.
 */
package unnamed;

import java.io.IOException;

class LogoutListener implements SplashListener {
	final JCs9k owner;

	LogoutListener(JCs9k client) {
		this.owner = client;
	}

	@Override
	public void onDismiss() {
		if (this.owner.socket != null) {
			try {
				this.owner.socket.close();
			} catch (IOException e) {
			}
		}

		JCs9k.getInstance().stop();
		System.exit(0);
	}
}
