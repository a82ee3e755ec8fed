/*
 * Forwards window closing to the owning AboutDialog's handleWindowClosing; other window events are
 * ignored.
 */
package alvodor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter {
	final AboutDialog owner;

	WindowCloseListener(AboutDialog owner) {
		this.owner = owner;
	}

	@Override
	public void windowClosing(WindowEvent me) {
		this.owner.handleWindowClosing(me);
	}
}
