package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The Close button of the Testing window closes it.
 */
class CloseListener2 implements ActionListener {
	final Testing owner;

	CloseListener2(Testing testing) {
		owner = testing;
	}

	public void actionPerformed(ActionEvent e) {
		owner.frame.dispose();
	}
}
