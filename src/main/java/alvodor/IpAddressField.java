package alvodor;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.FocusManager;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class IpAddressField extends javax.swing.JPanel implements KeyListener
{
    /**
     * Written by storeAddress and the setters; the getters hand out this array itself, so callers
     * see later overwrites.
     */
    private byte[]      address = new byte[4];
    private JLabel      dot1, dot2, dot3;
    private JTextField  octet1Field, octet2Field, octet3Field, octet4Field;

    
    /**
     * Creates the IP address field.
     */
    public IpAddressField()
    {
        // initComponents must run first so the fields exist before listeners are attached.
        initComponents();
        octet1Field.addKeyListener(this);
        octet2Field.addKeyListener(this);
        octet3Field.addKeyListener(this);
        octet4Field.addKeyListener(this);
    }
    
    /**
     * Retrieve the IP address in the control.
     * 
     * @return  Bytes of IP address after validation; null if not valid.
     */
    public byte[] getAddressBytes()
    {
        // storeAddress(false) refreshes the array in typed order; on failure the array keeps its
        // previous bytes but null is returned.
        if (! storeAddress(false))
            return null;
        
        return address;
    }

    /**
     * Retrieve the IP address in the control (reversed).
     * 
     * @return  Bytes of IP address after validation; null if not valid.
     */
    public byte[] getAddressBytesReversed()
    {
        if (! storeAddress(true))
            return null;
        
        return address;
    }

    /**
     * Retrieve the IP address as a string.
     * 
     * @return  String version of IP address; null if not valid.
     */
    public String getAddressString()
    {
        // Validation also stores the bytes in typed order, and that array is then passed to
        // ByteUtil.addressToString.
        if (getAddressBytes() == null)
            return null;
        
        return ByteUtil.addressToString(address);
    }

    /**
     * Set the IP address to be displayed in the control.
     * 
     * @param   addr    Address to be set.
     */
    public void setAddressBytes(byte[] addr)
    {
        // addr must hold at least four bytes; the stored array keeps addr's order.
        System.arraycopy(addr, 0, address, 0, address.length);
        // Masking with 0xFF shows each byte as 0..255, e.g. byte -64 displays as 192.
        int oct1 = ((int)addr[0]) & 0xFF;
        int oct2 = ((int)addr[1]) & 0xFF;
        int oct3 = ((int)addr[2]) & 0xFF;
        int oct4 = ((int)addr[3]) & 0xFF;
        octet1Field.setText("" + oct1);
        octet2Field.setText("" + oct2);
        octet3Field.setText("" + oct3);
        octet4Field.setText("" + oct4);
    }

    /**
     * Set the IP address to be displayed in the control.
     * <p>
     * The address bytes will be reversed before rendering them in the control.
     * 
     * @param   addr    Address to be set.
     */
    public void setAddressBytesReversed(byte[] addr)
    {
        System.arraycopy(addr, 0, address, 0, address.length);
        int oct1 = ((int)addr[3]) & 0xFF;
        int oct2 = ((int)addr[2]) & 0xFF;
        int oct3 = ((int)addr[1]) & 0xFF;
        int oct4 = ((int)addr[0]) & 0xFF;
        octet1Field.setText("" + oct1);
        octet2Field.setText("" + oct2);
        octet3Field.setText("" + oct3);
        octet4Field.setText("" + oct4);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // Only the four fields change state; super.setEnabled is not called, so the panel's own
        // enabled flag stays as it was.
        octet1Field.setEnabled(enabled);
        octet2Field.setEnabled(enabled);
        octet3Field.setEnabled(enabled);
        octet4Field.setEnabled(enabled);
    }

    @Override
    public boolean isEnabled()
    {
        // setEnabled keeps all fields in one state, so the first field stands for the group.
        return octet1Field.isEnabled();
    }
    
    public void clearFields()
    {
        // Only the text is cleared; the address array keeps its last bytes.
        octet1Field.setText("");
        octet2Field.setText("");
        octet3Field.setText("");
        octet4Field.setText("");
    }
    
    /**
     * Returns the octet value, or -1 as the failure marker checked by storeAddress.
     */
    private int parseOctet(JTextField field)
    {
        String sval = field.getText();
        // An empty field fails without taking focus.
        if (sval.length() == 0)
            return -1;
        
        int val;
        try
        {
            val = Integer.parseInt(sval);
        }
        catch (NumberFormatException e)
        {
            // Focus moves to the offending field so the user lands on it to correct it.
            field.requestFocus();
            return -1;
        }
        // Values above 255 cannot fit an octet, e.g. 300 fails here.
        if (val > 255)
        {
            field.requestFocus();
            return -1;
        }
        return val;
    }
    
    /**
     * Validate and store the IP address; when reversed, the last octet is stored first.
     * 
     * @return  true if the IP is valid; false if not.
     */
    boolean storeAddress(boolean reversed)
    {
        // Fields are checked left to right and the first failure returns at once, so focus lands
        // on the first bad field and later fields are not parsed.
        int oct1 = parseOctet(octet1Field);
        if (oct1 == -1)
            return false;
        
        int oct2 = parseOctet(octet2Field);
        if (oct2 == -1)
            return false;
        
        int oct3 = parseOctet(octet3Field);
        if (oct3 == -1)
            return false;
        
        int oct4 = parseOctet(octet4Field);
        if (oct4 == -1)
            return false;
        
        if (oct1 == 255 && oct2 == 255 && oct3 == 255 && oct4 == 255)
            return false;
        
        if (oct1 == 127 && oct2 == 0 && oct3 == 0 && oct4 == 1)
            return false;
        
        // The array is written only after every check passes, so a failed call never leaves a
        // half-updated address.
        if (reversed)
        {
            address[3] = (byte) oct1;
            address[2] = (byte) oct2;
            address[1] = (byte) oct3;
            address[0] = (byte) oct4;
        }
        else
        {
            address[0] = (byte) oct1;
            address[1] = (byte) oct2;
            address[2] = (byte) oct3;
            address[3] = (byte) oct4;
        }

        return true;
    }
    
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        octet1Field = new javax.swing.JTextField();
        dot1 = new javax.swing.JLabel();
        octet2Field = new javax.swing.JTextField();
        dot2 = new javax.swing.JLabel();
        octet3Field = new javax.swing.JTextField();
        dot3 = new javax.swing.JLabel();
        octet4Field = new javax.swing.JTextField();

        setBackground(new java.awt.Color(255, 255, 255));
        setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.LINE_AXIS));

        // Each octet field is borderless, centred and fixed at 30 by 16 pixels so the four fields
        // line up along the panel's horizontal BoxLayout.
        octet1Field.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        octet1Field.setBorder(null);
        octet1Field.setMaximumSize(new java.awt.Dimension(30, 16));
        octet1Field.setMinimumSize(new java.awt.Dimension(30, 16));
        octet1Field.setPreferredSize(new java.awt.Dimension(30, 16));
        add(octet1Field);

        dot1.setText(".");
        add(dot1);

        octet2Field.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        octet2Field.setBorder(null);
        octet2Field.setMaximumSize(new java.awt.Dimension(30, 16));
        octet2Field.setMinimumSize(new java.awt.Dimension(30, 16));
        octet2Field.setPreferredSize(new java.awt.Dimension(30, 16));
        add(octet2Field);

        dot2.setText(".");
        add(dot2);

        octet3Field.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        octet3Field.setBorder(null);
        octet3Field.setMaximumSize(new java.awt.Dimension(30, 16));
        octet3Field.setMinimumSize(new java.awt.Dimension(30, 16));
        octet3Field.setPreferredSize(new java.awt.Dimension(30, 16));
        add(octet3Field);

        dot3.setText(".");
        add(dot3);

        octet4Field.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        octet4Field.setBorder(null);
        octet4Field.setMaximumSize(new java.awt.Dimension(30, 16));
        octet4Field.setMinimumSize(new java.awt.Dimension(30, 16));
        octet4Field.setPreferredSize(new java.awt.Dimension(30, 16));
        add(octet4Field);
    }


    public void keyTyped(KeyEvent evt)
    {
        // A typed dot is swallowed and focus moves to the next component, so the user can type
        // dots between octets.
        if (evt.getKeyChar() == '.')
        {
            evt.consume();
            java.awt.KeyboardFocusManager fm = FocusManager.getCurrentKeyboardFocusManager();
            fm.focusNextComponent();
        }
        JTextField field = (JTextField) evt.getSource();
        
        // Any other non-digit character is consumed so it never reaches the field; the dot also
        // reaches this check and is consumed again.
        if (evt.getKeyChar() < '0' || evt.getKeyChar() > '9')
            evt.consume();
        
        // With no selection, a fourth character is blocked; with text selected, the typed digit
        // replaces the selection, so the field can still be overwritten.
        if ((field.getSelectionEnd()-field.getSelectionStart()) <= 0)
        {
            if (field.getText().length() >= 3)
                evt.consume();
        }
    }
    /**
     * Only typed characters are filtered; press and release events are ignored.
     */
    public void keyReleased(KeyEvent evt)
    {
    }
    public void keyPressed(KeyEvent evt)
    {
    }
}
