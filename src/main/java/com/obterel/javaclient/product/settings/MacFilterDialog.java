/*
 * Edits a single six-byte MAC address as text in one field. Callers preload it with setMac, call
 * showDialog, and read the parsed bytes back with getMac when it returns true. OK accepts the text
 * only when it has exactly twice as many characters as macBytes has bytes. Otherwise it shows a
 * message and leaves the dialog open.
 */
package com.obterel.javaclient.product.settings;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import com.obterel.javaclient.HexDocument;
import com.obterel.javaclient.SystemUtils;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/*
 * MacFilterDialog.java
 *
 * A dialog for specifying a 48-bit MAC address.
 */
public class MacFilterDialog extends JDialog {

    /**
     * Holds a copy of the last address passed to setMac or parsed by getMac. Its length of six
     * also sets the text length that onOk requires.
     */
    byte[] macBytes = new byte[6];
    boolean confirmed = false;

    public MacFilterDialog(Dialog parent, boolean modal) {
        super(parent, modal);
        initComponents();
        this.macField.setDocument(new HexDocument(12, 3));
        this.getRootPane().setDefaultButton(this.okButton);
        this.setLocationRelativeTo(parent);
    }

    /**
     * Only the first six bytes of mac are copied and shown.
     */
    void setMac(byte[] mac) {
        System.arraycopy(mac, 0, this.macBytes, 0, 6);
        String text = SystemUtils.formatMacPlain(mac);
        this.macField.setText(text);
    }

    /**
     * Parses the field into the caller's array, which needs six bytes, and keeps a copy. Call it
     * only after showDialog returns true, because only then has the text passed the length check.
     */
    void getMac(byte[] mac) {
        SystemUtils.parseMac(this.macField.getText(), mac);
        System.arraycopy(mac, 0, this.macBytes, 0, 6);
    }

    /**
     * Blocks only for a modal dialog; Cancel or closing the window returns false.
     */
    boolean showDialog() {
        this.setVisible(true);
        return this.confirmed;
    }

    private void initComponents() {
        this.macLabel = new JLabel();
        this.macField = new JTextField();
        this.okButton = new JButton();
        this.cancelButton = new JButton();
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("MAC Filter:");
        this.macLabel.setText("MAC:");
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
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(this.macLabel, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE).add(18, 18, 18).add(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(this.okButton, GroupLayout.PREFERRED_SIZE, 63, GroupLayout.PREFERRED_SIZE).add(27, 27, 27).add(this.cancelButton)).add(this.macField, GroupLayout.PREFERRED_SIZE, 182, GroupLayout.PREFERRED_SIZE)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.BASELINE).add(this.macLabel).add(this.macField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).add(18, 18, 18).add(layout.createParallelGroup(GroupLayout.BASELINE).add(this.okButton).add(this.cancelButton)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        pack();
    }

    private void onCancel(ActionEvent evt) {
        this.confirmed = false;
        dispose();
    }

    /**
     * Only the length is checked, against 2 * 6 = 12 characters: "001A2B3C4D5E" is accepted and
     * closes the dialog, while "1A2B" shows the message and keeps it open.
     */
    private void onOk(ActionEvent evt) {
        if (this.macField.getText().length() != 2 * this.macBytes.length) {
            SystemUtils.showMessage(this, "Invalid MAC address. Please try again.", "Message", 1);
        } else {
            this.confirmed = true;
            dispose();
        }
    }
    private JButton cancelButton;
    private JButton okButton;
    private JLabel macLabel;
    private JTextField macField;
}
