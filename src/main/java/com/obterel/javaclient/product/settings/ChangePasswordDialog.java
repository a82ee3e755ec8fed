/*
 * Collects the old password, a new password and its confirmation, and reaches onOk and onCancel
 * through OkRelay and CancelRelay. onOk checks, in order: that the old password matches the
 * VncSession password captured at construction, that the confirmation matches, that the new
 * password fits 31 bytes, and that it passes the session's validatePassword. Only after all four
 * does it ask acceptsInput to take the new password. Each failed step shows a message and returns,
 * which leaves the dialog open for another try. The dialog is disposed by a successful change or
 * by Cancel.
 */
package com.obterel.javaclient.product.settings;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import com.obterel.javaclient.ClientContext;
import com.obterel.javaclient.SystemUtils;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

public class ChangePasswordDialog extends JDialog {
	/**
	 * The flag is the JDialog modality. initComponents must run before bindEscapeButton, because
	 * it creates okButton and cancelButton, which are null until then.
	 */
	public ChangePasswordDialog(Frame frame, boolean flag, VncSession ts) {
		super(frame, flag);
		passwordManager = ts;
		// Strings are immutable, so this is a snapshot: a later reassignment of ts.password does
		// not affect the comparison in onOk.
		currentPassword = ts.password;
		initComponents();
		passwordChanged = false;
		setLocationRelativeTo(frame);
		SystemUtils.bindEscapeButton(getRootPane(), okButton, cancelButton);
		ClientContext.getInstance().getSettings().register(this);
	}


	/**
	 * Each getter copies the field's char array into a new String; an empty field gives "".
	 */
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
		// 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing the window disposes the dialog without
		// going through onCancel.
		setDefaultCloseOperation(2);
		setTitle("Change Password");
		confirmPasswordLabel.setText("Confirm New Password:");
		newPasswordLabel.setText("New Password:");
		oldPasswordLabel.setText("Old Password:");
		okButton.setText("OK");
		okButton.addActionListener(new OkRelay(this) );
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new CancelRelay(this) );
		// Horizontally there is a column of labels, a 42-pixel gap, then a column of fields with
		// OK and Cancel side by side. Vertically each label/field pair shares a baseline row, and
		// the buttons form the last row.
		GroupLayout groupLayout = new GroupLayout(getContentPane());
		getContentPane().setLayout(groupLayout);
		groupLayout.setHorizontalGroup(groupLayout.createParallelGroup(GroupLayout.LEADING)
		.add(groupLayout.createSequentialGroup().add(23, 23, 23)
		.add(groupLayout.createParallelGroup(GroupLayout.TRAILING, false)
		.add(GroupLayout.LEADING, confirmPasswordLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		.add(GroupLayout.LEADING, newPasswordLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		.add(GroupLayout.LEADING, oldPasswordLabel, GroupLayout.DEFAULT_SIZE, 133, Short.MAX_VALUE))
		.add(42, 42, 42)
		.add(groupLayout.createParallelGroup(GroupLayout.LEADING, false)
		.add(confirmPasswordField)
		.add(newPasswordField)
		.add(groupLayout.createSequentialGroup().addPreferredGap(LayoutStyle.RELATED)
		.add(okButton, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE)
		.addPreferredGap(LayoutStyle.RELATED)
		.add(cancelButton, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE))
		.add(oldPasswordField))
		.addContainerGap(66, Short.MAX_VALUE)));
		groupLayout.setVerticalGroup(groupLayout.createParallelGroup(GroupLayout.LEADING)
		.add(groupLayout.createSequentialGroup().addContainerGap()
		.add(groupLayout.createParallelGroup(GroupLayout.BASELINE)
		.add(oldPasswordLabel, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
		.add(oldPasswordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		.addPreferredGap(LayoutStyle.RELATED)
		.add(groupLayout.createParallelGroup(GroupLayout.BASELINE)
		.add(newPasswordLabel, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
		.add(newPasswordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		.addPreferredGap(LayoutStyle.UNRELATED)
		.add(groupLayout.createParallelGroup(GroupLayout.BASELINE)
		.add(confirmPasswordLabel, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
		.add(confirmPasswordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		.addPreferredGap(LayoutStyle.UNRELATED)
		.add(groupLayout.createParallelGroup(GroupLayout.BASELINE)
		.add(okButton)
		.add(cancelButton))
		.addContainerGap(19, Short.MAX_VALUE)));
		pack();
	}


	final void onOk(ActionEvent actionevent) {
		if (!getOldPassword().equals(currentPassword)) {
			SystemUtils.showMessage(this, "Old password does not match", "Message", 1);
			return;
		}
		if (!getNewPassword().equals(getConfirmPassword())) {
			SystemUtils.showMessage(this, "The password was not correctly confirmed. Please ensure that the password and confirmation match exactly.", "Message", 1);
			return;
		}
		String newPassword = getNewPassword();
		// This counts encoded bytes in the default charset, not characters. For example, 16
		// characters that take 2 bytes each are 32 bytes and are rejected.
		if (newPassword.getBytes().length > 31) {
			SystemUtils.showMessage(this, "Please make sure the password is less than 32 characters.", "Message", 1);
			return;
		}
		if( !passwordManager.validatePassword(newPassword) ) {
			// validatePassword reports only pass or fail; the reason shown comes from
			// getLastError.
			SystemUtils.showMessage(this, passwordManager.getLastError(), "Message", 1);
		} else {
			// The success message and dispose follow only when acceptsInput accepts the password;
			// passwordChanged records the result.
			this.passwordChanged = passwordManager.acceptsInput(newPassword);
			if (!this.passwordChanged) {
				SystemUtils.showMessage(this, "Password could not be changed", "Message", 1);
				return;
			}
			SystemUtils.showMessage(this, "Password changed successfully", "Message", 1);
			dispose();
		}
	}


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
