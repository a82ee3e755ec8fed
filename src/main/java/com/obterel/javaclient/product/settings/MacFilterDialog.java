package com.obterel.javaclient.product.settings;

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

    byte[] macBytes = new byte[6];
    boolean confirmed = false;

    public MacFilterDialog(Dialog parent, boolean modal) {
        super(parent, modal);
        initComponents();
        this.macField.setDocument(new HexDocument(12, 3));
        this.getRootPane().setDefaultButton(this.okButton);
        this.setLocationRelativeTo(parent);
    }

    void setMac(byte[] mac) {
        System.arraycopy(mac, 0, this.macBytes, 0, 6);
        String text = SystemUtils.formatMacHex(mac);
        this.macField.setText(text);
    }

    void getMac(byte[] mac) {
        SystemUtils.parseMacAddress(this.macField.getText(), mac);
        System.arraycopy(mac, 0, this.macBytes, 0, 6);
    }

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
        a.a.a.e layout = new a.a.a.e(getContentPane());
        getContentPane().setLayout(layout);
        layout.a(layout.a(1).a(layout.f().f().a(this.macLabel, -2, 47, -2).b(18, 18, 18).a(layout.a(1).a(layout.f().a(this.okButton, -2, 63, -2).b(27, 27, 27).a(this.cancelButton)).a(this.macField, -2, 182, -2)).c(-1, 32767)));
        layout.b(layout.a(1).a(layout.f().f().a(layout.a(3).a(this.macLabel).a(this.macField, -2, -1, -2)).b(18, 18, 18).a(layout.a(3).a(this.okButton).a(this.cancelButton)).c(-1, 32767)));
        pack();
    }

    private void onCancel(ActionEvent evt) {
        this.confirmed = false;
        dispose();
    }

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
