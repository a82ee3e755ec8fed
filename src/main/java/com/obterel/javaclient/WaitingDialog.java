/*
 * Shows a small fixed-size dialog with one message line and creates a four-second Swing timer
 * bound to a DisposeActionListener for this dialog. The constructors without a flag start the
 * timer at once, the flagged one only if the flag is true, and the no-argument one leaves it
 * stopped.
 */
package com.obterel.javaclient;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.Timer;

public class WaitingDialog extends JDialog {

	String message = "Auto sync in progress";
    private Timer timer = null;
	private JLabel messageLabel = null;

	public WaitingDialog(Dialog parent, boolean modal) {
		super(parent, modal);
		initialize(true);
	}

	public WaitingDialog(Frame parent, boolean modal) {
		super(parent, modal);
		initialize(true);
	}

	public WaitingDialog(Frame parent, boolean modal, boolean startFlag) {
		super(parent, modal);
		initialize(startFlag);
	}

	public WaitingDialog() {
		initialize(false);
	}

	/**
	 * The field is updated too, so a later initialize call builds its label with this text.
	 */
	void setMessage(String msg){
		message = msg;
		if(messageLabel != null){
			messageLabel.setText(msg);
		}
	}

	public void initialize(boolean startFlag){
		// The window close button is ignored, so the dialog goes away only through code.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		this.setBounds(new Rectangle(300, 300, 250, 100));
		this.setTitle("Waiting...");

		messageLabel = new JLabel(message);
		messageLabel.setBorder(BorderFactory.createEmptyBorder(10, 30, 10, 10)); // top, left, bottom, right
		Container cp = this.getContentPane();
		cp.setLayout(new FlowLayout(FlowLayout.CENTER, 0,0));
		cp.add(messageLabel);

		timer = new Timer(4000, new DisposeActionListener(this));
		if(startFlag){
			timer.start();
		}
	}

}
