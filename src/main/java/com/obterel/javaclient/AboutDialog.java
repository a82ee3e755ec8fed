package com.obterel.javaclient;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AboutDialog extends JDialog
{
    private JButton okButton;
    private JLabel versionLabel;
    private JLabel copyrightLabel;
    private JLabel spacerLabel;
    private JPanel iconPanel;
    private JLabel iconLabel;
    
    public AboutDialog(final Frame frame, final boolean b) {
        super(frame, b);
        this.initComponents();
        final ProductProfile current = ClientContext.getInstance().getCurrent();
        this.versionLabel.setText(current.getProductName() + " JavaClient Version " + current.getProductVersion());
        // Class.getResource resolves the logo path relative to this class, so a path without a
        // leading slash is looked up inside this class's package.
        final ImageIcon icon = new ImageIcon(this.getClass().getResource(current.getLogoPath()));
        this.iconLabel.setIcon(icon);
        this.copyrightLabel.setText(current.getCopyright());
        final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres a 420 by 140 window on the primary screen and replaces the size that pack chose.
        // On a 1920 by 1080 screen the origin is (750, 470).
        this.setBounds((screenSize.width - 420) / 2, (screenSize.height - 140) / 2, 420, 140);
        ClientContext.getInstance().getSettings().register(this);
        SystemUtils.bindEscapeButton(this.getRootPane(), this.okButton, this.okButton);
    }
    
    /**
     * Creates the controls and gives each one hard-coded bounds on a content pane with no layout
     * manager. Text wider than its label's fixed width is clipped.
     */
    private void initComponents() {
        this.iconPanel = new JPanel();
        this.spacerLabel = new JLabel();
        this.versionLabel = new JLabel();
        this.copyrightLabel = new JLabel();
        this.okButton = new JButton();
        this.iconLabel = new JLabel();
        // 0 is FlowLayout.LEFT.
        this.iconPanel.setLayout(new FlowLayout(0));
        this.spacerLabel.setText("jLabel3");
        this.iconPanel.add(this.spacerLabel);
        this.setTitle("About");
        this.setResizable(false);
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent windowEvent) {
                AboutDialog.this.closeDialog(windowEvent);
            }
        });
        // With a null layout, a component appears only where its setBounds call puts it. A
        // component added without bounds keeps zero size.
        this.getContentPane().setLayout(null);
        // Style 0 is Font.PLAIN.
        this.versionLabel.setFont(new Font("Tahoma", 0, 12));
        this.versionLabel.setText("JavaClient Version V1.0.082");
        this.getContentPane().add(this.versionLabel);
        this.versionLabel.setBounds(80, 20, 240, 30);
        this.versionLabel.getAccessibleContext().setAccessibleName("JavaClient Version V1.0.083");
        this.copyrightLabel.setFont(new Font("Tahoma", 0, 12));
        this.copyrightLabel.setText("Copyright (C) 2008 Sample Vendor Corp.");
        this.getContentPane().add(this.copyrightLabel);
        this.copyrightLabel.setBounds(80, 50, 340, 30);
        this.okButton.setText("Ok");
        this.okButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent actionEvent) {
                AboutDialog.this.closeDialog(actionEvent);
            }
        });
        this.getContentPane().add(this.okButton);
        this.okButton.setBounds(320, 20, 70, 23);
        this.getContentPane().add(this.iconLabel);
        this.iconLabel.setBounds(20, 20, 50, 50);
        // pack runs on a null-layout pane, and the constructor later overrides the resulting size
        // with setBounds.
        this.pack();
    }
    
    /**
     * Both overloads do the same thing. They let the button listener and the window listener each
     * pass their own event type, and the event argument is not read.
     */
    private void closeDialog(final ActionEvent actionEvent) {
        this.setVisible(false);
        this.dispose();
    }
    
    private void closeDialog(final WindowEvent windowEvent) {
        this.setVisible(false);
        this.dispose();
    }
}
