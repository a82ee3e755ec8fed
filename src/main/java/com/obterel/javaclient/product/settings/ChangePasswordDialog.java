package com.obterel.javaclient.product.settings;

import com.obterel.javaclient.App;
import com.obterel.javaclient.SystemUtils;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

/**
 * Modal-capable dialog that checks the old password, confirms the new one and hands it to the
 * session.
 */
public class ChangePasswordDialog extends JDialog {
	public ChangePasswordDialog(Frame frame, boolean flag, VncSession ts) {
		super(frame, flag);
		passwordManager = ts;
		initComponents();
		passwordChanged = false;
		setLocationRelativeTo(frame);
		// Escape is bound to the dialog's buttons so it closes like Cancel.
		SystemUtils.bindEscapeButton(getRootPane(), okButton, cancelButton);
		App.getInstance().getSettings().addListener(this);
	}


	public String getOldPassword() {
		return new String(oldPasswordField.getPassword());
	}
	public String getNewPassword() {
		return new String(newPasswordField.getPassword());
	}
	public String getConfirmPassword() {
		return new String(confirmPasswordField.getPassword());
	}


	private void initComponents() {
		confirmPasswordLabel = new JLabel();
		newPasswordLabel = new JLabel();
		oldPasswordLabel = new JLabel();
		confirmPasswordField = new JPasswordField();
		newPasswordField = new JPasswordField();
		okButton = new JButton();
		cancelButton = new JButton();
		oldPasswordField = new JPasswordField();
		// 2 is DISPOSE_ON_CLOSE: closing the window disposes the dialog without going through
		// onCancel.
		setDefaultCloseOperation(2);
		setTitle("Change Password");
		confirmPasswordLabel.setText("Confirm New Password:");
		newPasswordLabel.setText("New Password:");
		oldPasswordLabel.setText("Old Password:");
		okButton.setText("OK");
		okButton.addActionListener(new OkRelay(this) );
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new CancelRelay(this) );
		a.a.a.e groupLayout = new a.a.a.e(getContentPane());
		getContentPane().setLayout(groupLayout);
		groupLayout.a(groupLayout.a(1)
		.a(groupLayout.f().b(23, 23, 23)
		.a(groupLayout.a(2, false)
		.a(1, confirmPasswordLabel, -1, -1, 32767)
		.a(1, newPasswordLabel, -1, -1, 32767)
		.a(1, oldPasswordLabel, -1, 133, 32767) )
		.b(42, 42, 42)
		.a(groupLayout.a(1, false)
		.a(confirmPasswordField)
		.a(newPasswordField)
		.a(groupLayout.f().g(0)
		.a(okButton, -2, 79, -2)
		.g(0)
		.a(cancelButton, -2, 84, -2) )
		.a(oldPasswordField) )
		.c(66, 32767) ) );
		groupLayout.b(groupLayout.a(1)
		.a(groupLayout.f().f()
		.a(groupLayout.a(3)
		.a(oldPasswordLabel, -2, 29, -2)
		.a(oldPasswordField, -2, -1, -2) )
		.g(0)
		.a(groupLayout.a(3)
		.a(newPasswordLabel, -2, 23, -2)
		.a(newPasswordField, -2, -1, -2) )
		.g(1)
		.a(groupLayout.a(3)
		.a(confirmPasswordLabel, -2, 26, -2)
		.a(confirmPasswordField, -2, -1, -2) )
		.g(1)
		.a(groupLayout.a(3)
		.a(okButton)
		.a(cancelButton) )
		.c(19, 32767) ) );
		pack();
	}


	/**
	 * Checks run in order and the first failure shows a message and keeps the dialog open.
	 */
	final void onOk(ActionEvent actionevent) {
		// currentPassword is never assigned here, so while it stays null this check always fails.
		if (!getOldPassword().equals(currentPassword)) {
			SystemUtils.showMessage(this, "Old password does not match", "Message", 1);
			return;
		}
		if (!getNewPassword().equals(getConfirmPassword())) {
			SystemUtils.showMessage(this, "The password was not correctly confirmed. Please ensure that the password and confirmation match exactly.", "Message", 1);
			return;
		}
		String newPassword = getNewPassword();
		// Counts encoded bytes, not characters, so multi-byte characters reach the 31-byte limit
		// sooner than the message's 32-character wording suggests.
		if (newPassword.getBytes().length > 31) {
			SystemUtils.showMessage(this, "Please make sure the password is less than 32 characters.", "Message", 1);
			return;
		}
		if( !passwordManager.validatePassword(newPassword) ) {
			SystemUtils.showMessage(this, passwordManager.getLastError(), "Message", 1);
		} else {
			// The success message and dispose follow whatever acceptsInput returns; only
			// passwordChanged records the result.
			this.passwordChanged = passwordManager.acceptsInput(newPassword);
			SystemUtils.showMessage(this, "Password changed successfully", "Message", 1);
			dispose();
		}
	}


	/**
	 * Clears passwordChanged so a cancelled dialog never reports a change.
	 */
	final void onCancel(ActionEvent actionevent) {
		passwordChanged = false;
		dispose();
	}

	private boolean passwordChanged;
	private String currentPassword;

	VncSession passwordManager;
	private JButton cancelButton;
	private JButton okButton;
	private JLabel oldPasswordLabel;
	private JLabel newPasswordLabel;
	private JLabel confirmPasswordLabel;
	private JPasswordField confirmPasswordField;
	private JPasswordField newPasswordField;
	private JPasswordField oldPasswordField;


}
