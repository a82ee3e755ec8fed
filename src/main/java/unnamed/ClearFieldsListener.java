package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Reset button handler: clears both login fields on the owning panel.
 */
class ClearFieldsListener implements ActionListener {

	final LoginPanel panel;

	ClearFieldsListener(LoginPanel panel) {
		this.panel = panel;
	}

	public void actionPerformed(ActionEvent event) {
		panel.passwordField.setText("");
		panel.usernameField.setText("");
	}
}
