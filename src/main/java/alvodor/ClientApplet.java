package alvodor;

import com.obterel.javaclient.ClientContext;
import com.obterel.javaclient.LoginInfo;
import com.obterel.javaclient.ProductInterface;
import com.obterel.javaclient.SystemUtils;
import com.obterel.javaclient.VideoSession;

import java.applet.Applet;
import java.awt.Graphics;

import javax.swing.SwingUtilities;

public class ClientApplet extends Applet {
	VideoSession session;

	@Override
	public void init() {
		SystemUtils.initPlatform();
		ClientContext.initialize();
		ClientContext app = ClientContext.getInstance();
		ProductInterface product = app.getCurrent().openProduct();
		app.getStore().setHandler(product);
		session = new VideoSession(product, null);
	}

	@Override
	public void start() {
		String host = getParameter("host");
		String port = getParameter("port");
		String username = getParameter("user");
		String password = getParameter("pass");

		LoginInfo info = ClientContext.getInstance().getLatest();
		info.setHost(host);
		info.setPort(port);
		info.setUsername(username);
		info.setPassword(password);
		info.setConnection(ClientContext.getInstance().getCurrent());
		// A missing or non-numeric port parameter fails the login as a connection that can't be made.
		if (session.login(info) >= 0) {
			try {
				// The frame is shown on the event dispatch thread; failures while waiting are
				// ignored.
				SwingUtilities.invokeAndWait(new AppletStarter(this));
			} catch (Exception e) {
			}
		} else if (session != null) {
			session.disconnect();
		}
	}

	@Override
	public void stop() {
		// Closing the session ends the viewer, and with it the process, as a closed remote view does.
		session.close();
	}

	@Override
	public void destroy() {
		// Waits 500 ms for the closed session's threads to end.
		ByteUtil.sleepMillis(500L);
	}

	@Override
	public void paint(Graphics g) {
	}

	public void showFrame() {
		session.startVideo();
	}
}
