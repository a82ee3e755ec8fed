/*
 * Lets the user pick one macro name from a combo box and sends it through the session on save.
 * setMacros fills the combo box and preselects an entry. Save passes the chosen name's bytes to
 * VncSession.sendCutText and disposes the dialog, while Cancel only disposes it. The constructor
 * builds the components before it binds the buttons and registers the dialog with the client
 * settings.
 */
package com.obterel.javaclient.product.settings;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import com.obterel.javaclient.ClientContext;
import com.obterel.javaclient.SystemUtils;

import java.awt.EventQueue;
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

    /**
     * initComponents must run first, because bindEscapeButton and register need the buttons to
     * exist.
     */
    public ExitMacroDialog(Frame parent, boolean modal, VncSession connection) {
        super(parent, modal);
        this.connection = connection;
        initComponents();
        this.setLocationRelativeTo(parent);
        SystemUtils.bindEscapeButton(this.getRootPane(), this.saveButton, this.cancelButton);
        ClientContext.getInstance().getSettings().register(this);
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
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The first row holds the label and a 123-pixel combo box; the second row holds Save and
        // Cancel.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(macroLabel).addPreferredGap(LayoutStyle.RELATED, 60, Short.MAX_VALUE).add(macroComboBox, GroupLayout.PREFERRED_SIZE, 123, GroupLayout.PREFERRED_SIZE)).add(layout.createSequentialGroup().add(24, 24, 24).add(saveButton, GroupLayout.PREFERRED_SIZE, 98, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED, 24, Short.MAX_VALUE).add(cancelButton, GroupLayout.PREFERRED_SIZE, 101, GroupLayout.PREFERRED_SIZE))).add(54, 54, 54)));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.BASELINE).add(macroLabel).add(macroComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).add(18, 18, 18).add(layout.createParallelGroup(GroupLayout.BASELINE).add(saveButton).add(cancelButton)).addContainerGap(20, Short.MAX_VALUE)));
        pack();
    }

    /**
     * Standalone entry point: it initializes ClientContext and then queues
     * alvodor.ExitMacroLauncher on the Swing event thread.
     */
    public static void main(String args[]) {
        ClientContext.initialize();
        EventQueue.invokeLater(new alvodor.ExitMacroLauncher());
    }

    final void onCancel(ActionEvent evt) {
        dispose();
    }

    /**
     * The name is encoded with the platform default charset. Nothing is sent on cancel or when the
     * window is closed.
     */
    final void onSave(ActionEvent evt) {
        String macro = (String) macroComboBox.getSelectedItem();
        byte[] bytes = macro.getBytes();
        this.connection.sendCutText(bytes, 0, bytes.length);
        dispose();
    }

    /**
     * Replaces all items with macros in their order and selects the entry equal to selectedMacro.
     * With no match, index 0 is selected, and with duplicates the last match wins.
     */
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
