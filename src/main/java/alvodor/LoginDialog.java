/*
 * Shows a modal login form whose username and password fields are capped by LengthLimitDocument
 * and prefilled from ClientFrame.settings. OK copies the entered values into the public username
 * and password fields and back into the settings, and saves the password only when the remember
 * box is ticked. OK and Cancel both just hide the dialog. Because the dialog is modal, the code
 * that shows it resumes once either button hides it and can then read those fields.
 */
package alvodor;

import java.awt.Container;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class LoginDialog
    extends javax.swing.JDialog
{
    /**
     * Starts true, and only onOk changes it, setting it to false; Cancel or closing the window
     * leaves it true.
     */
    public boolean accepted = true;
    public String username;
    public String password;
            
    public LoginDialog(java.awt.Frame parent)
    {
        super(parent, "Login", true);

        //  build the UI
        buildUi();
        // The documents are replaced before any text is set, so the prefilled username and
        // password go through the length limit instead of being discarded by setDocument.
        usernameField.setDocument(new LengthLimitDocument(32, 0));
        passwordField.setDocument(new LengthLimitDocument(32, 0));
        
        
        usernameField.setText(ClientFrame.settings.getUser());
        // The password is restored and the box ticked only when the settings' save flag is set.
        if (ClientFrame.settings.getSavePass())
        {
            passwordField.setText(ClientFrame.settings.getPassword());
            rememberBox.setSelected(true);
        }
        // Centers the dialog on the screen again after buildUi's own centered setBounds.
        setLocationRelativeTo(null);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        ByteUtil.installDefaultButtons(getRootPane(), okButton, cancelButton);

        ClientFrame.windowRegistry.register(this);
    }

    private void buildUi()
    {
        userLabel = new JLabel();
        passLabel = new JLabel();
        usernameField = new JTextField();
        passwordField = new JPasswordField();
        okButton = new JButton();
        cancelButton = new JButton();
        rememberBox = new JCheckBox();

        //======== this ========
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setLocationByPlatform(true);
        setResizable(false);
        Container contentPane = getContentPane();
        // A null layout means every component is placed by the absolute setBounds calls below.
        contentPane.setLayout(null);

        //---- userLabel ----
        userLabel.setText("Username:");
        contentPane.add(userLabel);
        userLabel.setBounds(20, 20, 120, 14);

        //---- passLabel ----
        passLabel.setText("Password:");
        contentPane.add(passLabel);
        passLabel.setBounds(20, 50, 120, 14);
        contentPane.add(usernameField);
        usernameField.setBounds(150, 20, 110, 20);
        contentPane.add(passwordField);
        passwordField.setBounds(150, 50, 110, 20);

        //---- okButton ----
        okButton.setText("OK");
        getRootPane().setDefaultButton(okButton);
        okButton.addActionListener(new OkListener(this));
        contentPane.add(okButton);
        okButton.setBounds(30, 110, 100, 23);

        //---- cancelButton ----
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new CancelListener(this));
        contentPane.add(cancelButton);
        cancelButton.setBounds(140, 110, 110, 23);

        //---- rememberBox ----
        rememberBox.setText("Remember password");
        rememberBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rememberBox.setMargin(new Insets(0, 0, 0, 0));
        contentPane.add(rememberBox);
        rememberBox.setBounds(70, 80, 190, 15);

        java.awt.Dimension screen = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the fixed 318 by 182 window; on a 1920 by 1080 screen it lands at (801, 449).
        setBounds((screen.width - 318) / 2, (screen.height - 182) / 2, 318, 182);
    }

    final void onCancel(java.awt.event.ActionEvent event)
    {
        setVisible(false);
    }

    final void onOk(java.awt.event.ActionEvent event)
    {
        accepted = false;
        username = usernameField.getText();
        // getPassword returns a char array, which is turned into a String for the public field and
        // the settings.
        password = new String(passwordField.getPassword());
        ClientFrame.settings.setUser(username);
        // When the box is unticked only the save flag is cleared; setPassword is not called, so
        // any stored password value stays as it was.
        if (rememberBox.isSelected())
        {
            ClientFrame.settings.setPassword(password);
            ClientFrame.settings.setSavePass(true);
        }
        else
            ClientFrame.settings.setSavePass(false);
        
        setVisible(false);
    }
    
    private JLabel userLabel;
    private JLabel passLabel;
    private JButton cancelButton;
    private JButton okButton;
    private JCheckBox rememberBox;
    private JPasswordField passwordField;
    private JTextField usernameField;
}
