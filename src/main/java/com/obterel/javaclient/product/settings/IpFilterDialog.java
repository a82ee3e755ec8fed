package com.obterel.javaclient.product.settings;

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

    boolean confirmed = false;

    public IpFilterDialog(Dialog parent, boolean modal) {
        super(parent, modal);
        initComponents();
        this.getRootPane().setDefaultButton(this.okButton);
        this.setLocationRelativeTo(parent);
    }

    void setRange(byte[] from, byte[] to) {
        this.fromField.setReversedAddress(from);
        this.toField.setReversedAddress(to);
    }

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
        a.a.a.e layout = new a.a.a.e(getContentPane());
        getContentPane().setLayout(layout);
        layout.a(layout.a(1).a(layout.f().f().a(layout.a(1).a(this.fromLabel).a(this.toLabel)).c(0, 54, 32767).a(layout.a(1, false).a(this.toField, -1, -1, 32767).a(this.fromField, -1, 109, 32767)).b(45, 45, 45)).a(2, layout.f().b(36, 36, 36).a(this.okButton, -1, 71, 32767).b(18, 18, 18).a(this.cancelButton).b(54, 54, 54)));
        layout.b(layout.a(1).a(layout.f().f().a(layout.a(1).a(layout.f().a(this.fromField, -2, -1, -2).g(0).a(this.toField, -2, -1, -2)).a(layout.f().a(this.fromLabel).g(1).a(this.toLabel))).b(18, 18, 18).a(layout.a(1).a(this.cancelButton).a(this.okButton)).c(14, 32767)));
        pack();
    }

    private void onCancel(ActionEvent evt) {
        this.confirmed = false;
        dispose();
    }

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
