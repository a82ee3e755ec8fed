package alvodor;

import aten.Setting.SettingsRegistry;

import com.main.Main;
import com.obterel.javaclient.ClientContext;
import com.obterel.javaclient.LoginInfo;
import com.obterel.javaclient.ProductInterface;
import com.obterel.javaclient.SystemUtils;
import com.obterel.javaclient.VideoSession;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Connects to the configured host, or opens the login prompt when none is set.
 */
final class LoginChecker implements Runnable {
	final LoginInfo info;

	LoginChecker(LoginInfo info) {
		this.info = info;
	}

	public void run() {
		boolean res;
		if (this.info.getStatus() != LoginInfo.STATUS_COMPLETE) {
			res = startLogin();
		} else {
			res = connect(this.info);
		}
		if (!res) {
			SettingsRegistry.settingListener.setValueWithText(0, 0, "Login failed.");
			// A failed login ends the whole process once the message returns.
			System.exit(0);
		}
	}

	/**
	 * Without a valid stored serial number the serial dialog asks for one, and closing it
	 * unconfirmed ends the process; then the viewer's login window for the product.
	 */
	static boolean startLogin() {
		if (!SerialNumberDialog.isValidSerial(ClientContext.getInstance().getFileStore().getSerialNumber())) {
			SerialNumberDialog dialog = new SerialNumberDialog(null);
			dialog.setVisible(true);
			if (dialog.confirmed) {
				System.exit(0);
			}
		}
		Main.main(new String[0]);
		return true;
	}

	/**
	 * Logs in with the launcher's arguments and shows the remote view; a failed login returns
	 * false.
	 */
	static boolean connect(LoginInfo info) {
		ClientContext app = ClientContext.getInstance();
		ProductInterface product = app.getCurrent().openProduct();
		app.getStore().setHandler(product);
		info.setConnection(app.getCurrent());
		return new VideoSession(product, null).login(info) >= 0;
	}

	public static void main(String[] args) {
		try {
			SystemUtils.initPlatform();
			ClientContext.initialize();
			LoginInfo info = ClientContext.getInstance().getLatest();
			info.parseArgs(args);
			EventQueue.invokeAndWait(new LoginChecker(info));
		} catch (InterruptedException ex) {
			Logger.getLogger(LoginChecker.class.getName()).log(Level.SEVERE, null, ex);
		} catch (InvocationTargetException ex) {
			Logger.getLogger(LoginChecker.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
}
