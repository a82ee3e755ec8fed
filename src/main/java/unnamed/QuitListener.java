/*
 * On splash dismissal, closes the owner's socket when one exists and exits the JVM with status 0,
 * even if closing fails.
 */
package unnamed;

import java.io.IOException;

class QuitListener implements SplashListener {
	final JCs9k owner;

	QuitListener(JCs9k main) {
		this.owner = main;
	}

	@Override
	public void onDismiss() {
		if (this.owner.socket != null) {
			try {
				this.owner.socket.close();
			} catch (IOException e) {
				System.exit(0);
			}
		}

		System.exit(0);
	}
}
