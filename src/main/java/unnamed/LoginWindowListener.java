/*
 * Passes the window-closing event of its LoginDialog to the dialog's onWindowClosing handler.
 */
package unnamed;

class LoginWindowListener extends java.awt.event.WindowAdapter {
	final LoginDialog owner;

	LoginWindowListener(final LoginDialog owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void windowClosing(final java.awt.event.WindowEvent windowEvent) {
		this.owner.onWindowClosing(windowEvent);
	}
}
