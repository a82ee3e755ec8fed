/*
 * Window listener tied to one DebugDialog whose closing handler does nothing, so close requests
 * are ignored.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCloseListener extends WindowAdapter {
	final DebugDialog owner;
	DialogCloseListener(DebugDialog dlg) {
		owner = dlg;
	}
	@Override
	public void windowClosing (WindowEvent e) {
	}
}
