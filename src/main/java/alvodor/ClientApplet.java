package alvodor;

import java.applet.Applet;
import java.awt.Graphics;

import javax.swing.SwingUtilities;

public class ClientApplet extends Applet {
	@Override
	public void init() {
		ProductConfig.configureProduct();
		ByteUtil.initialize();
	}

	@Override
	public void start() {
		String host = getParameter("host");
		String port = getParameter("port");
		String username = getParameter("user");
		String password = getParameter("pass");

		// These static flags are set before connecting so that the frame acts in applet mode.
		ClientFrame.exitRequested = true;
		ClientFrame.connecting = false;
		// A missing or non-numeric port parameter makes parseInt throw here.
		if (ClientFrame.session.connect(host, Integer.parseInt(port))) {
			if (ClientFrame.session.login(username, password)) {
				try {
					// The frame is shown on the event dispatch thread; failures while waiting are
					// ignored.
					SwingUtilities.invokeAndWait(new AppletStarter(this));
				} catch (Exception e) {
				}
			} else if (ClientFrame.session != null) {
				ClientFrame.session.disconnect();
			}
		}
	}

	@Override
	public void stop() {
		if (ClientFrame.instance != null) {
			ClientFrame.getInstance().exitOrHide(false);
		}
		// The instance is cleared even when none existed, so the next start builds a fresh frame.
		ClientFrame.clearInstance();
	}

	@Override
	public void destroy() {
		// Waits at most 500 ms for shutdown.
		ByteUtil.shutdown(500L);
	}

	@Override
	public void paint(Graphics g) {
	}

	public void showFrame() {
		ClientFrame.getInstance().setVisible(true);
		ClientFrame.getInstance().onIdle();
		ClientFrame.getInstance().attachViews();
	}
}
