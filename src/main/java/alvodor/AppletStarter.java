/*
 * Runnable that calls the applet's showFrame, passed to invokeAndWait by the applet.
 */
package alvodor;

class AppletStarter implements Runnable {
	final ClientApplet applet;

	AppletStarter(ClientApplet applet) {
		this.applet = applet;
	}

	public void run() {
		this.applet.showFrame();
	}
}
