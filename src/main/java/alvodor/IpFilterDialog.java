/*
 * Dialog that edits an IP range as a From and To pair of IpAddressField controls. Callers fill it
 * with setAddresses, call showDialog, and read the result with getAddresses when it returns true.
 * OK validates each enabled field in reversed byte order and closes only when both pass. Cancel,
 * or closing the window, leaves accepted false.
 */
package alvodor;

public class IpFilterDialog extends javax.swing.JDialog
{
    /**
     * Set true only by onOk after both fields validate; showDialog returns it once the dialog is
     * disposed.
     */
    boolean accepted =false;
    
    /**
     * Creates new form IpFilterDialog
     */
    public IpFilterDialog(java.awt.Dialog parent, boolean modal)
    {
        super(parent, modal);
        initComponents();
        // Enter triggers onOk, so keyboard confirmation goes through the same validation.
        getRootPane().setDefaultButton(okButton);
        
        java.awt.Component parentComp = parent;
        setLocationRelativeTo(parentComp);
    }
    
    
    void setAddresses(byte[] addrA, byte[] addrB)
    {
        // Both arrays must hold at least four bytes; each is shown last byte first.
        fromAddress.setAddressBytesReversed(addrA);
        toAddress.setAddressBytesReversed(addrB);
    }
    
    /**
     * Copies into caller-supplied four-byte arrays, and an invalid field leaves its array
     * untouched. The copy matters because getAddressBytesReversed returns the field's internal
     * array.
     */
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
        // Disabled controls skip validation and always pass; storeAddress(true) also stores the
        // reversed bytes that getAddresses later copies.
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
        // For a modal dialog, setVisible blocks until onOk or onCancel disposes it, so accepted
        // holds the final choice.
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

        // Closing through the window frame disposes without touching accepted, so it stays false.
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

        // Labels sit in one column and the address fields in another, with OK and Cancel in a row
        // below them.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(1)
            .add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(1)
                .add(fromLabel)
                .add(toLabel))
            .addPreferredGap(0, 54, 32767)
            .add(layout.createParallelGroup(1, false)
                .add(toAddress, -1, -1, 32767)
                .add(fromAddress, -1, 109, 32767))
            .add(45, 45, 45))
            .add(2, layout.createSequentialGroup()
            .add(36, 36, 36)
            .add(okButton, -1, 71, 32767)
            .add(18, 18, 18)
            .add(cancelButton)
            .add(54, 54, 54)));
        layout.setVerticalGroup(layout.createParallelGroup(1)
            .add(layout.createSequentialGroup()
            .addContainerGap()
            .add(layout.createParallelGroup(1)
                .add(layout.createSequentialGroup()
                    .add(fromAddress, -2, -1, -2)
                    .addPreferredGap(0)
                    .add(toAddress, -2, -1, -2))
                .add(layout.createSequentialGroup()
                    .add(fromLabel)
                    .addPreferredGap(1)
                    .add(toLabel)))
            .add(18, 18, 18)
            .add(layout.createParallelGroup(1)
                .add(cancelButton)
                .add(okButton))
            .addContainerGap(14, 32767)));

        pack();
    }


    private void onCancel(java.awt.event.ActionEvent evt)
    {
        accepted = false;
        dispose();
    }

    final void onOk(java.awt.event.ActionEvent evt)
    {
        
        // Short-circuit: if From fails, To is not checked, so at most one message appears per
        // click.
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
