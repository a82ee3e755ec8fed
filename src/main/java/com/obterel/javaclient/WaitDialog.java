/*
 * Small dialog showing "Please wait ...", titled "Apply" unless a message is given. The window
 * close button does nothing, so the caller must hide or dispose of it. The Frame and JDialog
 * constructors also pass the dialog through the client settings' translateContainer.
 */
package com.obterel.javaclient;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JLabel;

public class WaitDialog extends JDialog {
	private JLabel messageLabel;

	public WaitDialog(Frame parent, String argmessage, boolean modal) {
		super(parent, modal);
		initComponents();
		// The title is set after initComponents so that it replaces "Apply"; a null message keeps
		// "Apply".
		if (argmessage != null)
			this.setTitle(argmessage);

		ClientContext app = ClientContext.getInstance();
		app.getSettings().translateContainer(this);
	}

	public WaitDialog(JDialog parent, String argmessage, boolean modal) {
		super(parent, modal);
		initComponents();
		if (argmessage != null)
			this.setTitle(argmessage);
		ClientContext app = ClientContext.getInstance();
		app.getSettings().translateContainer(this);
	}

	/** The second knproduct client's form: no translation (it has no ClientContext). */
	public WaitDialog(Dialog parent, boolean modal) {
		super(parent, modal);
		initComponents();
	}

	/**
	 * Changes only modality; the layout and texts stay as built.
	 */
	public void initialize(boolean modal) {
		setModal(modal);
	}

	private void initComponents() {
		messageLabel = new JLabel();

		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		setTitle("Apply");

		messageLabel.setText("Please wait ...");

		// In this GroupLayout, -2 means preferred size, so passing it as minimum and maximum fixes
		// the label at 152 by 34 pixels. The trailing gaps can stretch up to 32767.
		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(1)
				.add(layout.createSequentialGroup().add(27, 27, 27)
						.add(messageLabel, -2, 152, -2).addContainerGap(49, 32767))); 
		layout.setVerticalGroup(layout
				.createParallelGroup(1).add(
						layout.createSequentialGroup()
								.addContainerGap()
								.add(messageLabel,
										-2, 34, -2).addContainerGap(24, 32767))); 
		// pack sizes the dialog to the fixed label plus its gaps.
		pack();
	}
}
