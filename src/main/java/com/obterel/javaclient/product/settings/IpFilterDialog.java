/*
 * Edits one range of IPv4 addresses in two IpAddressPanel fields. Callers load the current range
 * with setRange, call showDialog, and read the edited values back with getRange when it returns
 * true. OK closes the dialog only after both enabled panels parse, and then sets confirmed. Cancel
 * clears confirmed, and closing the window disposes the dialog without setting it.
 */
package com.obterel.javaclient.product.settings;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import com.obterel.javaclient.IpAddressPanel;
import com.obterel.javaclient.SystemUtils;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

/*
 * IpFilterDialog.java
 *
 * A dialog for specifying a range of IPv4 addresses.
 */
public class IpFilterDialog extends JDialog {

    /**
     * Starts false and becomes true only in onOk, so showDialog reports false unless OK succeeded.
     */
    boolean confirmed = false;

    public IpFilterDialog(Dialog parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Pressing Enter triggers OK, so confirming from the keyboard still runs the validation.
        this.getRootPane().setDefaultButton(this.okButton);
        this.setLocationRelativeTo(parent);
    }

    /**
     * Loads both panels before showDialog; the byte order is whatever setReversedAddress expects,
     * which matches what getRange copies back.
     */
    void setRange(byte[] from, byte[] to) {
        this.fromField.setReversedAddress(from);
        this.toField.setReversedAddress(to);
    }

    /**
     * Copies four bytes from each panel into the caller's arrays, so each array needs at least
     * four bytes. A panel that returns null leaves its array unchanged.
     */
    void getRange(byte[] from, byte[] to) {
        byte[] temp = this.fromField.getReversedAddress();
        if (temp != null) {
            System.arraycopy(temp, 0, from, 0, 4);
        }
        temp = this.toField.getReversedAddress();
        if (temp != null) {
            System.arraycopy(temp, 0, to, 0, 4);
        }
    }

    /**
     * A disabled panel passes without being parsed. An enabled panel must parse through
     * readAddress, or a message is shown and false is returned.
     */
    boolean validateIp(IpAddressPanel ip) {
        boolean ok = true;

        if (ip.isEnabled()) {
            if (ip.readAddress(true)) {
                ok = true;
            } else {
                SystemUtils.showMessage(this, "Invalid IP address. Please try again.", "Message", 1);
                ok = false;
            }
        }

        return ok;
    }

    /**
     * setVisible blocks only when the dialog was constructed modal, so confirmed holds the user's
     * answer only in that case.
     */
    boolean showDialog() {
        this.setVisible(true);
        return this.confirmed;
    }

    private void initComponents() {
        this.fromLabel = new JLabel();
        this.toLabel = new JLabel();
        this.fromField = new IpAddressPanel();
        this.toField = new IpAddressPanel();
        this.okButton = new JButton();
        this.cancelButton = new JButton();
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("IP Filter");
        this.fromLabel.setText("From:");
        this.toLabel.setText("To:");
        this.okButton.setText("OK");
        this.okButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                onOk(evt);
            }
        });
        this.cancelButton.setText("Cancel");
        this.cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                onCancel(evt);
            }
        });
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.LEADING).add(this.fromLabel).add(this.toLabel)).addPreferredGap(LayoutStyle.RELATED, 54, Short.MAX_VALUE).add(layout.createParallelGroup(GroupLayout.LEADING, false).add(this.toField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(this.fromField, GroupLayout.DEFAULT_SIZE, 109, Short.MAX_VALUE)).add(45, 45, 45)).add(GroupLayout.TRAILING, layout.createSequentialGroup().add(36, 36, 36).add(this.okButton, GroupLayout.DEFAULT_SIZE, 71, Short.MAX_VALUE).add(18, 18, 18).add(this.cancelButton).add(54, 54, 54)));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(this.fromField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(this.toField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).add(layout.createSequentialGroup().add(this.fromLabel).addPreferredGap(LayoutStyle.UNRELATED).add(this.toLabel))).add(18, 18, 18).add(layout.createParallelGroup(GroupLayout.LEADING).add(this.cancelButton).add(this.okButton)).addContainerGap(14, Short.MAX_VALUE)));
        pack();
    }

    private void onCancel(ActionEvent evt) {
        this.confirmed = false;
        dispose();
    }

    /**
     * The from panel is checked first, so a bad from address shows one message and the dialog
     * stays open until both addresses pass.
     */
    final void onOk(ActionEvent evt) {
        if (this.validateIp(this.fromField)) {
            if (this.validateIp(this.toField)) {
                this.confirmed = true;
                this.dispose();
            }
        }
    }
    private JButton cancelButton;
    private JButton okButton;
    private JLabel fromLabel;
    private JLabel toLabel;
    private IpAddressPanel fromField;
    private IpAddressPanel toField;
}
