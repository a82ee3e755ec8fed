package unnamed;

/**
 * Attached to the Cancel button, it calls onCancelAction.
 */
class LoginCancelListener implements java.awt.event.ActionListener {
	final LoginDialog owner;

	LoginCancelListener(final LoginDialog owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(final java.awt.event.ActionEvent actionEvent) {
		this.owner.onCancelAction(actionEvent);
	}
}
