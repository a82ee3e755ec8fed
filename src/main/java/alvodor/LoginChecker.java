package alvodor;

import aten.Setting.SettingsRegistry;

/**
 * Connects to the configured host, or opens the login prompt when none is set.
 */
final class LoginChecker implements Runnable {
	final ServerConfig info;

	LoginChecker(ServerConfig info) {
		this.info = info;
	}

	public void run() {
		boolean res;
		if (!this.info.hasHost()) {
			res = ClientFrame.startLogin();
		} else {
			res = ClientFrame.connect(this.info);
		}
		if (!res) {
			SettingsRegistry.settingListener.showMessage(0, 0, "Login failed.");
			// A failed login ends the whole process once the message returns.
			System.exit(0);
		}
	}
}
