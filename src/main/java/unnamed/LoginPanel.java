package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Fixed-layout login form: every child is placed with absolute bounds, so the preferred size
 * computed at the end must match the last placed row.
 */
class LoginPanel extends JPanel {
	final JTextField usernameField = new JTextField(20);
	final JTextField passwordField = new JPasswordField(20);

	JButton loginButton;
	JButton resetButton;

	ProgressBarPanel messageLabel;

	public static final Color BACKGROUND_COLOR = new Color(245, 250, 255);

	LoginPanel(String title, ActionListener loginListener) {
		Rectangle r = new Rectangle();
		Point p = new Point();
		// Null layout means the setBounds calls below are the only sizing; adding a child without
		// bounds leaves it at zero size and invisible.
		setLayout(null);
		JLabel jLabel = new JLabel(title);
		final Font labelFont1 = new Font("SansSerif", Font.PLAIN, 20);
		jLabel.setFont(labelFont1);
		jLabel.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel.setVerticalAlignment(SwingConstants.CENTER);
		jLabel.setOpaque(true);
		jLabel.setBackground(new Color(50, 50, 50));
		jLabel.setForeground(new Color(255, 255, 255));

		this.add(jLabel);
		// Title strip spans 3..298 inside the 300-pixel panel, leaving room for the bevel border.
		r.x = 3;
		r.y = 3;
		r.width = 295;
		r.height = 28;
		jLabel.setBounds(r);

		r.x = 50;
		// Rows advance by reusing one Rectangle, so each block depends on the y left by the one
		// before it; reordering blocks shifts everything below.
		r.y += 40;

		r.width = 70;
		r.height = 15;
		JLabel jLabelUID = new JLabel("Username:");
		this.add(jLabelUID);
		jLabelUID.setBounds(r);

		// Field starts 10 pixels after its label: 50 + 70 + 10 = 130.
		r.x += r.width + 10;
		r.width = 110;
		r.height = 20;
		this.add(usernameField);
		usernameField.setBounds(r);
		usernameField.setFocusable(true);
		usernameField.setDocument(new LimitedDocument(16));

		r.x = 50;
		r.y += 30;
		r.width = 70;
		r.height = 15;
		JLabel jLabelPWD = new JLabel("Password:");
		this.add(jLabelPWD);
		jLabelPWD.setBounds(r);

		r.x += r.width + 10;
		r.width = 110;
		r.height = 20;

		this.add(passwordField);
		passwordField.setBounds(r);
		passwordField.setFocusable(true);
		passwordField.setDocument(new LimitedDocument(16));

		p.x = 2;
		// Separator sits 12 pixels below the password row: 73 + 20 + 12 = 105.
		p.y = r.y + r.height + 12;
		addSeparator(p, 296);

		r.x = 60;
		r.y = p.y + 8;
		r.width = 80;
		r.height = 22;
		loginButton = new JButton("Login");
		this.add(loginButton);

		loginButton.addActionListener(loginListener);

		loginButton.setBounds(r);
		loginButton.setFocusable(true);
		// Reset uses the same y and size as Login, shifted 100 pixels right (60 to 160).
		r.x += 100;

		resetButton = new JButton("Reset");
		this.add(resetButton);

		resetButton.setBounds(r);
		resetButton.setFocusable(true);
		resetButton.addActionListener(new ClearFieldsListener(this));

		p.y = r.y + r.height + 12;
		addSeparator(p, 296);

		messageLabel = new ProgressBarPanel();
		messageLabel.setFont(labelFont1);
		messageLabel.setProgress(0);
		messageLabel.setText("");
		messageLabel.setBorder(BorderFactory.createLineBorder(Color.black));
		messageLabel.setBackground(Color.gray);

		r.x = p.x;
		// Uses the button row's y, not the separator's; the message bar lands 22 + 20 below the
		// button top.
		r.y = r.y + r.height + 20;
		r.width = 295;
		r.height = 18;
		messageLabel.setBounds(r);

		this.add(messageLabel);
		this.setBorder(BorderFactory.createRaisedBevelBorder());
		// Height follows the message bar's bottom plus 5, so moving any row changes the panel
		// height.
		this.setPreferredSize(new Dimension(300, r.y + r.height + 5));

		this.setBackground(BACKGROUND_COLOR);
	}

	void setButtonsEnabled(boolean value) {
		loginButton.setEnabled(value);
		resetButton.setEnabled(value);
	}

	void setInputsEnabled(boolean value) {
		usernameField.setEnabled(value);
		passwordField.setEnabled(value);

	}

	/**
	 * Draws a 2-pixel etched line as an empty bordered label at p with the given width.
	 */
	private void addSeparator(Point p, int width) {
		Rectangle r = new Rectangle();
		JLabel jlabel = new JLabel();
		this.add(jlabel);
		jlabel.setBorder(BorderFactory.createEtchedBorder());
		r.x = p.x;
		r.y = p.y;
		r.width = width;
		r.height = 2;
		jlabel.setBounds(r);
	}
}
