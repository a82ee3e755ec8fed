/*
 * Shows a small, undecorated, modal box with a "Please wait ..." label, centred on the dialog or
 * frame that owns it. Both constructors go through initialize, which builds the layout, fixes the
 * size at 180 by 48 and registers the dialog with the shared settings. Because the dialog is
 * modal, setVisible(true) blocks the calling thread until other code hides or disposes it.
 */
package com.obterel.javaclient;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AutoSyncDialog extends JDialog
{
    private JLabel messageLabel;
    private JPanel contentPanel;
    
    public AutoSyncDialog(final Dialog dialog) {
        super(dialog, "Auto Sync", true);
        this.initialize();
        this.setLocationRelativeTo(dialog);
    }
    
    public AutoSyncDialog(final Frame frame, final int n) {
        super(frame, "Auto Sync", true);
        this.initialize();
        this.setLocationRelativeTo(frame);
    }
    
    private void initialize() {
        this.setUndecorated(true);
        this.buildLayout();
        Toolkit.getDefaultToolkit().getScreenSize();
        // Set after pack, so this fixed size replaces the packed one. The constructors call
        // setLocationRelativeTo afterwards, so the centring uses this final size.
        this.setSize(180, 48);
        ClientContext.getInstance().getSettings().register(this);
    }
    
    private void buildLayout() {
        this.contentPanel = new JPanel();
        this.messageLabel = new JLabel();
        // 2 is DISPOSE_ON_CLOSE. In the lines below, cursor type 0 is the default cursor and
        // BoxLayout axis 2 is LINE_AXIS.
        this.setDefaultCloseOperation(2);
        this.setTitle("Auto Sync");
        this.setCursor(new Cursor(0));
        this.getContentPane().setLayout(new BoxLayout(this.getContentPane(), 2));
        this.contentPanel.setBorder(BorderFactory.createEtchedBorder());
        this.messageLabel.setText("Please wait ...");
        this.contentPanel.add(this.messageLabel);
        this.getContentPane().add(this.contentPanel);
        this.pack();
    }
}
