/*
 * Swing dialog for entering one six-byte MAC address as 12 characters of text. The caller seeds it
 * with setMacAddress, waits in showDialog, and on a true result reads the parsed bytes with
 * getMacAddress. OkListener2 and CancelListener2 forward the button clicks to onOk and onCancel,
 * which set confirmed and dispose the window.
 */
package alvodor;

import org.jdesktop.layout.GroupLayout;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

public class MacFilterDialog extends JDialog 
{
    
    /**
     * Copy of the last address set or read; always six bytes.
     */
    byte[] macAddress = new byte[6];
    /**
     * Stays false unless onOk accepts the text, so closing the window counts as a cancel.
     */
    boolean confirmed = false;

    public MacFilterDialog(Dialog parent, boolean modal) 
    {
        super(parent, modal);
        initComponents();
        // Installed after initComponents has created the field; the default button makes Enter
        // trigger OK.
        macField.setDocument(new LengthLimitDocument(12, 3));
        getRootPane().setDefaultButton(okButton);
        // Runs after pack in initComponents, so the final size is known when the dialog is
        // positioned over the parent.
        setLocationRelativeTo(parent);
    }

    /**
     * mac must hold at least six bytes; only the first six are copied and shown.
     */
    void setMacAddress(byte[] mac) {
        System.arraycopy(mac, 0, macAddress, 0, 6);
        String strMac = ByteUtil.macToString(mac);
        macField.setText(strMac);
    }

    /**
     * Parses the field text into the caller's array, which needs room for six bytes, and keeps a
     * copy in macAddress.
     */
    void getMacAddress(byte[] mac) {
        String strMac = macField.getText();
        ByteUtil.parseMac(strMac, mac);
        System.arraycopy(mac, 0, macAddress, 0, 6);
    }

    /**
     * For a modal dialog, setVisible blocks until onOk or onCancel disposes it, so the result
     * reflects the user's choice; a non-modal one returns the current flag at once.
     */
    boolean showDialog() {
        setVisible(true);
        return confirmed;
    }

    private void initComponents() {
        macLabel = new javax.swing.JLabel();
        macField = new javax.swing.JTextField();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("MAC Filter:");

        macLabel.setText("MAC:");

        okButton.setText("OK");
        okButton.addActionListener(new OkListener2(this));

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new CancelListener2(this));
        
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        
        // Horizontally: the label at preferred width 47, an 18-pixel gap, then one column holding
        // the OK and Cancel row above the text field, which is 182 wide.
        layout.setHorizontalGroup(
            layout.createParallelGroup(
                1
            ).add(
                layout.createSequentialGroup(

                ).addContainerGap(

                ).add(
                    macLabel, -2, 47, -2
                ).add(
                    18, 18, 18
                ).add(
                    layout.createParallelGroup(
                        1
                    ).add(
                        layout.createSequentialGroup(

                        ).add(
                            okButton, -2, 63, -2
                        ).add(
                            27, 27, 27
                        ).add(
                            cancelButton
                        )
                    ).add(
                        macField, -2, 182, -2
                    )
                ).addContainerGap(
                    -1, 32767
                )
            )
        );
        
        // Vertically: label and field share one row, then an 18-pixel gap, then the two buttons on
        // a second row.
        layout.setVerticalGroup(
            layout.createParallelGroup(
                1
            ).add(
                layout.createSequentialGroup(

                ).addContainerGap(

                ).add(
                    layout.createParallelGroup(
                        3
                    ).add(
                        macLabel
                    ).add(
                        macField, -2, -1, -2
                    )
                ).add(
                    18, 18, 18
                ).add(
                    layout.createParallelGroup(
                        3
                    ).add(
                        okButton
                    ).add(
                        cancelButton
                    )
                ).addContainerGap(
                    -1, 32767
                )
            )
        );

        pack();
    }
    
    void onCancel(ActionEvent evt) {
        confirmed = false;
        dispose();
    }

    void onOk(ActionEvent evt) {
        String mac = macField.getText();
        // Only the length is checked, so any 12-character text is accepted and converted to bytes
        // later by getMacAddress; other lengths show a message and keep the dialog open.
        if (mac.length() != 12) {
            ByteUtil.showMessage(this, "Invalid MAC address. Please try again.", "Message", JOptionPane.INFORMATION_MESSAGE);
        } else {
            confirmed = true;
            dispose();
        }
    }
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton okButton;
    private javax.swing.JTextField macField;
    private javax.swing.JLabel macLabel;
}
