package alvodor;

import javax.swing.ImageIcon;

public class AboutDialog extends javax.swing.JDialog {
    
    /** Creates the About dialog */
    public AboutDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Replaces the placeholder version text set in initComponents, so the shown version always
        // comes from ProductConfig.
        versionLabel.setText(ProductConfig.productName + " JavaClient Version " + ProductConfig.version);
        
        // The logo is looked up as a classpath resource relative to this class, so logoPath must
        // name a resource packaged with it.
        ImageIcon icon = new ImageIcon(getClass().getResource(ProductConfig.logoPath));
        iconLabel.setIcon(icon);
        copyrightLabel.setText(ProductConfig.copyright);
        
        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centers a fixed 420x140 window; on a 1920x1080 screen the origin is (750, 470). These
        // bounds replace the size that pack() computed in initComponents.
        setBounds((screenSize.width-420)/2, 
                (screenSize.height-140)/2,
                420,
                140);
        
        // Registered after the bounds are set, so the registry sees the dialog in its final
        // position.
        ClientFrame.windowRegistry.registerDialog(this);
        ByteUtil.bindEscapeButton(this.getRootPane(), this.okButton, this.okButton);        
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        versionLabel = new javax.swing.JLabel();
        copyrightLabel = new javax.swing.JLabel();
        okButton = new javax.swing.JButton();
        iconLabel = new javax.swing.JLabel();

        setResizable(false);
        setTitle("About");
        addWindowListener(new WindowCloseListener(this));
        // Null layout: every component below is placed with explicit setBounds, so any added
        // component needs its own coordinates inside the 420x140 window.
        getContentPane().setLayout(null);

        versionLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        versionLabel.setText("JavaClient Version V1.0.082");
        getContentPane().add(versionLabel);
        versionLabel.setBounds(80, 30, 240, 30);
        versionLabel.getAccessibleContext().setAccessibleName("JavaClient Version V1.0.083");

        copyrightLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        copyrightLabel.setText("Copyright (C) 2008 Sample Systems Co., Ltd.");
        getContentPane().add(copyrightLabel);
        copyrightLabel.setBounds(80, 60, 340, 30);

        okButton.setText("Ok");
        okButton.addActionListener(new DialogActionListener(this));
        getContentPane().add(okButton);
        okButton.setBounds(320, 30, 70, 23);
        getContentPane().add(iconLabel);
        iconLabel.setBounds(20, 30, 50, 50);

        pack();
    }

    /**
     * Hides and then disposes the dialog, so its native window resources are released rather than
     * kept for reuse.
     */
    void onOk(java.awt.event.ActionEvent evt)
    {
        setVisible(false);
        dispose();
    }
    
    /**
     * Does the same as onOk, so leaving through the title bar ends in the same state as pressing
     * Ok.
     */
    void onClose(java.awt.event.WindowEvent evt)
    {
        setVisible(false);
        dispose();
    }
  
    // Variables declaration
    private javax.swing.JButton okButton;
    private javax.swing.JLabel versionLabel;
    private javax.swing.JLabel copyrightLabel;
    private javax.swing.JLabel iconLabel;
    // End of variables declaration
    
}
