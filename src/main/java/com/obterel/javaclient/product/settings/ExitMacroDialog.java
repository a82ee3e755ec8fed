package com.obterel.javaclient.product.settings;

import com.obterel.javaclient.ClientContext;
import com.obterel.javaclient.SystemUtils;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

/*
 * ExitMacroDialog.java
 *
 * Dialog for choosing the exit macro, which is sent over the connection on save.
 */
public class ExitMacroDialog extends JDialog {

    String selectedMacro;
    int selectedIndex;
    byte[][] macroKeys;
    VncSession connection;

    public ExitMacroDialog(Frame parent, boolean modal, VncSession connection) {
        super(parent, modal);
        this.connection = connection;
        initComponents();
        this.setLocationRelativeTo(parent);
        SystemUtils.bindEscapeButton(this.getRootPane(), this.saveButton, this.cancelButton);
        ClientContext.getInstance().getSettings().registerDialog(this);
    }

    private void initComponents() {
        macroLabel = new JLabel();
        macroComboBox = new JComboBox();
        saveButton = new JButton();
        cancelButton = new JButton();
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Exit Macro");
        macroLabel.setText("Exit Macro:");
        saveButton.setText("Save");
        saveButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                onSave(evt);
            }
        });
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                onCancel(evt);
            }
        });
        a.a.a.e layout = new a.a.a.e(getContentPane());
        getContentPane().setLayout(layout);
        layout.a(layout.a(1).a(layout.f().a(layout.a(1).a(layout.f().f().a(macroLabel).c(0, 60, 32767).a(macroComboBox, -2, 123, -2)).a(layout.f().b(24, 24, 24).a(saveButton, -2, 98, -2).c(0, 24, 32767).a(cancelButton, -2, 101, -2))).b(54, 54, 54)));
        layout.b(layout.a(1).a(layout.f().f().a(layout.a(3).a(macroLabel).a(macroComboBox, -2, -1, -2)).b(18, 18, 18).a(layout.a(3).a(saveButton).a(cancelButton)).c(20, 32767)));
        pack();
    }

    final void onCancel(ActionEvent evt) {
        dispose();
    }

    final void onSave(ActionEvent evt) {
        String macro = (String) macroComboBox.getSelectedItem();
        byte[] bytes = macro.getBytes();
        this.connection.sendClipboard(bytes, 0, bytes.length);
        dispose();
    }

    public void setMacros(String selectedMacro, Vector macros) {
        this.selectedMacro = selectedMacro;
        int count = macros.size();
        int index = 0;

        this.macroComboBox.removeAllItems();
        for (int i = 0; i < count; i++) {
            String s = (String) macros.get(i);
            this.macroComboBox.addItem(s);
            if (s.equals(this.selectedMacro)) {
                index = i;
            }
        }

        this.macroComboBox.setSelectedIndex(index);
    }
    private JButton cancelButton;
    private JButton saveButton;
    private JComboBox macroComboBox;
    private JLabel macroLabel;
}
