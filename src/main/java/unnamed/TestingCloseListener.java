package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The Close button of the Testing window closes it.
 */
class TestingCloseListener implements ActionListener {
	final Testing owner;

	TestingCloseListener(Testing testing) {
		owner = testing;
	}

	public void actionPerformed(ActionEvent e) {
		owner.frame.dispose();
	}
}
