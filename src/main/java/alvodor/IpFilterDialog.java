package alvodor;

public class IpFilterDialog extends javax.swing.JDialog
{
    boolean accepted =false;
    
    /**
     * Creates new form IpFilterDialog
     */
    public IpFilterDialog(java.awt.Dialog parent, boolean modal)
    {
        super(parent, modal);
        initComponents();
        getRootPane().setDefaultButton(okButton);
        
        java.awt.Component parentComp = parent;
        setLocationRelativeTo(parentComp);
    }
    
    
    void setAddresses(byte[] addrA, byte[] addrB)
    {
        fromAddress.setAddressBytesReversed(addrA);
        toAddress.setAddressBytesReversed(addrB);
    }
    
    void getAddresses(byte[] addrA, byte[] addrB)
    {
        byte[] addr = fromAddress.getAddressBytesReversed();
        if (addr != null)
            System.arraycopy(addr, 0, addrA, 0, 4);
        addr = toAddress.getAddressBytesReversed();
        if (addr != null)
            System.arraycopy(addr, 0, addrB, 0, 4);
    }
    
    boolean validateField(IpAddressField addrCtl)
    {
        if (addrCtl.isEnabled() && ! addrCtl.storeAddress(true))
        {
            ByteUtil.showMessage(this, "Invalid IP address. Please try again.",
                    "Message", javax.swing.JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        return true;
    }
    
    boolean showDialog()
    {
        setVisible(true);
        return accepted;
    }
    
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        fromLabel = new javax.swing.JLabel();
        toLabel = new javax.swing.JLabel();
        fromAddress = new alvodor.IpAddressField();
        toAddress = new alvodor.IpAddressField();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("IP Filter");

        fromLabel.setText("From:");

        toLabel.setText("To:");

        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onOk(evt);
            }
        });

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onCancel(evt);
            }
        });

        a.a.a.e layout = new a.a.a.e(getContentPane());
        getContentPane().setLayout(layout);
        layout.a(layout.a(1)
            .a(layout.f().f().a(layout.a(1)
                .a(fromLabel)
                .a(toLabel))
            .c(0, 54, 32767)
            .a(layout.a(1, false)
                .a(toAddress, -1, -1, 32767)
                .a(fromAddress, -1, 109, 32767))
            .b(45, 45, 45))
            .a(2, layout.f()
            .b(36, 36, 36)
            .a(okButton, -1, 71, 32767)
            .b(18, 18, 18)
            .a(cancelButton)
            .b(54, 54, 54)));
        layout.b(layout.a(1)
            .a(layout.f()
            .f()
            .a(layout.a(1)
                .a(layout.f()
                    .a(fromAddress, -2, -1, -2)
                    .g(0)
                    .a(toAddress, -2, -1, -2))
                .a(layout.f()
                    .a(fromLabel)
                    .g(1)
                    .a(toLabel)))
            .b(18, 18, 18)
            .a(layout.a(1)
                .a(cancelButton)
                .a(okButton))
            .c(14, 32767)));

        pack();
    }


    private void onCancel(java.awt.event.ActionEvent evt)
    {
        accepted = false;
        dispose();
    }

    final void onOk(java.awt.event.ActionEvent evt)
    {
        
        if (validateField(fromAddress) && validateField(toAddress))
        {
            accepted = true;
            dispose();
        }
    }

    
    private javax.swing.JButton cancelButton;
    private alvodor.IpAddressField fromAddress;
    private javax.swing.JLabel fromLabel;
    private javax.swing.JButton okButton;
    private alvodor.IpAddressField toAddress;
    private javax.swing.JLabel toLabel;
}
