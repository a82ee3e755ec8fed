package unnamed;

/**
 * Attached to the OK button, it calls onOkAction.
 */
class LoginOkListener implements java.awt.event.ActionListener {
	final LoginDialog owner;

	LoginOkListener(final LoginDialog owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(final java.awt.event.ActionEvent actionEvent) {
		this.owner.onOkAction(actionEvent);
	}
}
