/*
 * Shows a modal login box whose OK and Cancel buttons route back through two small listener
 * classes to onOk and onCancel. The constructor builds a fixed-position layout, installs
 * HexDocument models on both fields, and can pre-fill them from the shared ClientSettings. Because
 * the dialog is modal, showing it blocks until either handler hides it. The public cancelled,
 * username and password fields then hold the outcome.
 */
package com.obterel.javaclient;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class LoginDialog extends JDialog {
    ClientSettings settings;
    private JLabel usernameLabel;
    private JLabel passwordLabel;
    private JButton cancelButton;
    private JButton okButton;
    private JCheckBox rememberBox;
    private JPasswordField passwordField;
    private JTextField usernameField;

    /**
     * Stays true unless onOk runs, so leaving by Cancel or the window's close button reads as
     * cancelled.
     */
    public boolean cancelled = true;
    public String username;
    public String password;

    public LoginDialog(Frame frame, boolean useSettings) {
        super(frame, "Login", true);
        settings = ClientContext.getInstance().getFileStore();
        buildUi();
        // Documents are replaced before the settings text is filled in below, because replacing a
        // field's document discards the text held in the old one.
        usernameField.setDocument(new HexDocument(32, 0));
        passwordField.setDocument(new HexDocument(32, 0));

        // With useSettings false the remember box is hidden and never ticked, so onOk clears the
        // save-password flag.
        if (useSettings) {
            usernameField.setText(settings.getUser());
            if (settings.isSavePassword()) {
                passwordField.setText(settings.getPassword());
                rememberBox.setSelected(true);
            }
        } else {
            rememberBox.setVisible(false);
        }

        setLocationRelativeTo(null);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        SystemUtils.bindEscapeButton(getRootPane(), okButton, cancelButton);
        ClientContext.getInstance().getSettings().translateContainer(this);
    }

    private void buildUi() {
        usernameLabel = new javax.swing.JLabel();
        passwordLabel = new javax.swing.JLabel();
        usernameField = new javax.swing.JTextField();
        passwordField = new javax.swing.JPasswordField();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        rememberBox = new javax.swing.JCheckBox();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setLocationByPlatform(true);
        setResizable(false);
        // Null layout: every component is placed by absolute setBounds pixel values, so moving one
        // means editing its bounds by hand.
        getContentPane().setLayout(null);

        usernameLabel.setText("Username:");
        getContentPane().add(usernameLabel);
        usernameLabel.setBounds(20, 20, 120, 14);

        passwordLabel.setText("Password:");
        getContentPane().add(passwordLabel);
        passwordLabel.setBounds(20, 50, 120, 14);

        getContentPane().add(usernameField);
        usernameField.setBounds(150, 20, 110, 20);

        getContentPane().add(passwordField);
        passwordField.setBounds(150, 50, 110, 20);

        okButton.setText("OK");
        // Enter in either field triggers OK through the root pane's default button.
        getRootPane().setDefaultButton(okButton);
        okButton.addActionListener(new OkButtonListener(LoginDialog.this));
        getContentPane().add(okButton);
        okButton.setBounds(30, 110, 100, 23);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new CancelButtonListener(LoginDialog.this));
        getContentPane().add(cancelButton);
        cancelButton.setBounds(140, 110, 110, 23);

        rememberBox.setText("Remember password");
        rememberBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rememberBox.setMargin(new Insets(0, 0, 0, 0));
        getContentPane().add(rememberBox);
        rememberBox.setBounds(70, 80, 190, 15);

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Fixed 318x182 window centered by hand; on a 1920x1080 screen the origin is (801, 449).
        setBounds((screenSize.width-318)/2, (screenSize.height-182)/2, 318, 182);
    }
    /**
     * Leaves cancelled true and the settings untouched; hiding ends the modal show.
     */
    final void onCancel(ActionEvent evt) {
        this.setVisible(false);
    }
    /**
     * Writes the user name to settings on every OK; the password and the save flag are stored only
     * when the box is ticked, otherwise just the save flag is set false.
     */
    final void onOk(ActionEvent evt) {
        cancelled = false;
        username = usernameField.getText();
        password = new String(passwordField.getPassword());
        settings.setUser(username);
        if (rememberBox.isSelected()) {
            settings.setPassword(password);
            settings.setSavePassword(true);
        } else {
            settings.setSavePassword(false);
        }
        this.setVisible(false);
    }
}
