/*
 * Forwards every action event it receives to the owning AboutDialog's onOkClicked method.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionDelegate implements ActionListener {
	AboutDialog owner;

	ActionDelegate(final AboutDialog owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(final ActionEvent actionEvent) {
		this.owner.onOkClicked(actionEvent);
	}
}
