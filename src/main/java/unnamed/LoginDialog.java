/*
 * Login dialog with username and password fields and OK and Cancel buttons, laid out in a GridBag
 * grid and centered on screen. Button presses and the window-close event arrive through small
 * listener classes and all end in setResult, which records RESULT_OK or RESULT_CANCEL, then hides
 * and disposes the dialog. Callers show it, then read getResult and the public text fields.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JDialog;

public class LoginDialog extends JDialog {
	/**
	 * The first argument is ignored; the window's centre is put at the screen centre, so a 400x200
	 * window on a 1920x1080 screen goes to 760,440. Always returns true.
	 */
	public static boolean centerOnScreen(final Window component, final Window window) {
		final int offsetX = 0;
		final int offsetY = 0;
		final Dimension size = window.getSize();
		final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		window.setLocation(offsetX + ((int) screenSize.getWidth() / 2 - (int) size.getWidth() / 2), offsetY + ((int) screenSize.getHeight() / 2 - (int) size.getHeight() / 2));
		return true;
	}

	/**
	 * The result stays RESULT_CANCEL unless the dialog is closed through onOkAction.
	 */
	public static final int RESULT_OK = 1;
	public static final int RESULT_CANCEL = 0;
	private javax.swing.JLabel titleLabel;
	private javax.swing.JLabel usernameLabel;
	private javax.swing.JLabel passwordLabel;
	public javax.swing.JPasswordField passwordField;
	public javax.swing.JTextField usernameField;
	private javax.swing.JPanel buttonPanel;
	private javax.swing.JButton okButton;
	private javax.swing.JButton cancelButton;
	private int result;

	public LoginDialog(final java.awt.Frame frame, final boolean modal) {
		super(frame, modal);
		final String stopFlag = "CLSSTOPFLAG";
		this.result = RESULT_CANCEL;
		this.buildUi();
		this.pack();
	}

	public int getResult() {
		return this.result;
	}

	private void buildUi() {
		this.setTitle("Login");
		this.addWindowListener(new LoginWindowListener(this));
		final java.awt.Container contentPane = this.getContentPane();
		final java.awt.GridBagLayout layout = new java.awt.GridBagLayout();
		final java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		contentPane.setLayout(layout);
		// Fill value 2 is GridBagConstraints.HORIZONTAL, so components stretch to their cell's
		// width.
		gridBagConstraints.fill = 2;
		this.titleLabel = new javax.swing.JLabel("   Please input username and password:");
		gridBagConstraints.ipady = 20;
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		layout.setConstraints(this.titleLabel, gridBagConstraints);
		contentPane.add(this.titleLabel);
		// One constraints object is reused for every component; setConstraints stores a copy, so
		// each field must be reset here or the title's extra padding would carry over to later
		// rows.
		gridBagConstraints.ipadx = 0;
		gridBagConstraints.ipady = 0;
		this.usernameLabel = new javax.swing.JLabel("   Username:  ");
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		layout.setConstraints(this.usernameLabel, gridBagConstraints);
		contentPane.add(this.usernameLabel);
		this.usernameField = new javax.swing.JTextField();
		this.usernameField.setDocument(new LimitedDocument(16));
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		layout.setConstraints(this.usernameField, gridBagConstraints);
		contentPane.add(this.usernameField);
		this.passwordLabel = new javax.swing.JLabel("   Password:  ");
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		layout.setConstraints(this.passwordLabel, gridBagConstraints);
		contentPane.add(this.passwordLabel);
		this.passwordField = new javax.swing.JPasswordField();
		this.passwordField.setDocument(new LimitedDocument(16));
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		layout.setConstraints(this.passwordField, gridBagConstraints);
		contentPane.add(this.passwordField);
		this.okButton = new javax.swing.JButton("OK");
		this.cancelButton = new javax.swing.JButton("Cancel");
		(this.buttonPanel = new javax.swing.JPanel()).setLayout(new java.awt.FlowLayout(2, 5, 5));
		this.okButton.addActionListener(new LoginOkListener(this));
		this.buttonPanel.add(this.okButton);
		this.cancelButton.addActionListener(new LoginCancelListener(this));
		this.buttonPanel.add(this.cancelButton);
		this.buttonPanel.setSize(this.buttonPanel.getPreferredSize());
		gridBagConstraints.gridx = 1;
		// Row 3 holds nothing, and GridBagLayout gives empty rows no height, so the buttons sit
		// directly below the password row.
		gridBagConstraints.gridy = 4;
		layout.setConstraints(this.buttonPanel, gridBagConstraints);
		contentPane.add(this.buttonPanel);
		// Pressing Enter in the dialog triggers OK.
		this.getRootPane().setDefaultButton(this.okButton);
		centerOnScreen(null, this);
	}

	void onOkAction(final java.awt.event.ActionEvent actionEvent) {
		this.setResult(RESULT_OK);
	}

	final void onCancelAction(final java.awt.event.ActionEvent actionEvent) {
		this.setResult(RESULT_CANCEL);
	}

	/**
	 * Closing the window records the same result as Cancel.
	 */
	void onWindowClosing(final java.awt.event.WindowEvent windowEvent) {
		this.setResult(RESULT_CANCEL);
	}

	/**
	 * The result is stored before hiding, so a caller blocked in a modal setVisible(true) sees it
	 * once that call returns.
	 */
	private void setResult(final int result) {
		this.result = result;
		this.setVisible(false);
		this.dispose();
	}
}
