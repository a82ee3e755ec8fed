/*
 * A modal dialog that collects a 20-character serial in four text fields, checks it and stores it
 * in the client context's file store. onOk joins the fields and calls isValidSerial, which
 * requires exactly 20 characters and passes their bytes with the current product id to
 * verifyChecksum. That check sums the first 15 bytes, each rotated left within 16 bits by its
 * 1-based position, adds the product id, and expects the last five characters to be the sum's low
 * hex digits, least significant first.
 */
package alvodor;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import com.obterel.javaclient.ClientContext;
import com.obterel.javaclient.HexDocument;

public class SerialNumberDialog extends JDialog {

    private JButton okButton;
    private JButton cancelButton;
    private JLabel separator3;
    private JLabel separator2;
    private JLabel separator1;
    private JLabel titleLabel;
    private JTextField serial1;
    private JTextField serial2;
    private JTextField serial3;
    private JTextField serial4;
    /**
     * Starts true, and only an accepted serial sets it false; cancelling or closing the window
     * leaves it true.
     */
    public boolean confirmed;

    public SerialNumberDialog(Frame parent) {
        super(parent, "Serial Number", true);
        initComponents();
        serial1.setDocument(new HexDocument(5, 1));
        serial2.setDocument(new HexDocument(5, 1));
        serial3.setDocument(new HexDocument(5, 1));
        serial4.setDocument(new HexDocument(5, 1));
        confirmed = true;
        // The setBounds below overrides this placement and centres the 450 x 180 dialog on screen,
        // for example at (735, 450) on a 1920 x 1080 screen.
        setLocationRelativeTo(null);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int w = 450, h = 180;
        setBounds((screenSize.width - w) / 2, (screenSize.height - h) / 2, w, h);
    }

    private void initComponents() {
        okButton = new JButton();
        cancelButton = new JButton();
        serial1 = new JTextField();
        separator3 = new JLabel();
        separator2 = new JLabel();
        serial2 = new JTextField();
        serial3 = new JTextField();
        serial4 = new JTextField();
        separator1 = new JLabel();
        titleLabel = new JLabel();

        getContentPane().setLayout(null);

        // Closing is routed to onWindowClosing, which only hides the dialog, so the close box acts
        // like Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                onWindowClosing(evt);
            }
        });
        okButton.setText("OK");
        okButton.addActionListener(new OkListener4(this));
        getContentPane().add(okButton);
        okButton.setBounds(130, 90, 90, 23);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onCancel(evt);
            }
        });
        getContentPane().add(cancelButton);
        cancelButton.setBounds(230, 90, 100, 23);

        serial1.setHorizontalAlignment(JTextField.CENTER);

        getContentPane().add(serial1);
        serial1.setBounds(40, 50, 70, 20);

        separator3.setText("---");

        getContentPane().add(separator3);
        separator3.setBounds(320, 50, 12, 14);

        separator2.setText("---");

        getContentPane().add(separator2);
        separator2.setBounds(220, 50, 12, 14);

        serial2.setHorizontalAlignment(JTextField.CENTER);

        getContentPane().add(serial2);
        serial2.setBounds(140, 50, 70, 20);

        serial3.setHorizontalAlignment(JTextField.CENTER);

        getContentPane().add(serial3);
        serial3.setBounds(240, 50, 70, 20);

        serial4.setHorizontalAlignment(JTextField.CENTER);

        getContentPane().add(serial4);
        serial4.setBounds(340, 50, 70, 20);

        separator1.setText("---");

        getContentPane().add(separator1);
        separator1.setBounds(120, 50, 12, 14);

        titleLabel.setText("Serial Number:");

        getContentPane().add(titleLabel);
        titleLabel.setBounds(20, 20, 110, 14);

        pack();
    }

    private void onCancel(ActionEvent evt) {
        setVisible(false);
    }

    private void onWindowClosing(WindowEvent evt) {
        setVisible(false);
    }

    final void onOk(ActionEvent evt) {
        // The parts are joined without separators; the dashes exist only as labels between the
        // fields.
        String strSN = this.serial1.getText() + this.serial2.getText() + this.serial3.getText() + this.serial4.getText();
        if (isValidSerial(strSN)) {
            ClientContext.getInstance().getFileStore().setSerialNumber(strSN);
            confirmed = false;
            setVisible(false);
        } else {
            ByteUtil.showMessage(null, "The serial number is incorrect, please check the serial number and try again.", "Message", 1);
        }
    }
    /**
     * A serial has 15 data characters followed by 5 check characters, 20 in all.
     */
    static final int SERIAL_LENGTH = 20;
    static final int CHECKSUM_OFFSET = 15;
    static final int LEN_CHECKSUM = 5;
    static final char CHAR_OFFSET = 10;

    public static boolean isValidSerial(String sn) {
        // Checked on characters before conversion, which guarantees verifyChecksum can read
        // indexes 0 to 19.
        if (sn.length() != SERIAL_LENGTH) {
            return false;
        }
        byte[] arr = sn.getBytes();
        if (verifyChecksum(arr, ClientContext.getInstance().getCurrent().getProductId()) != 0) {
            return false;
        }
        return true;
    }

    /**
     * Shifts left once per step and feeds bit 15 back into bit 0. Bits pushed above bit 15 remain,
     * and the caller's 0xFFFF mask drops them, which gives a 16-bit rotation. For example, 0x80
     * rotated by 9 reaches 0x8000 after 8 steps, then 0x10001, which masks to 0x0001.
     */
    private static int rotateLeft(int w, int sc) {
        int v = w;
        for (int i = 0; i < sc; i++) {
            if ((v & 0x8000) != 0) {
                v = (v << 1) | 0x1;
            } else {
                v <<= 1;
            }
        }
        return v;
    }

    // Returns 0 when the last five characters are the hex digits (low nibble first) of the checksum
    public static int verifyChecksum(byte[] arr, int x) {
        // Positions run from 1 to 15, so the byte at index k is rotated by k + 1; 'A' (0x41) at
        // index 0 contributes 0x82.
        int v = 0;
        for (int i = 1; i <= CHECKSUM_OFFSET; i++) {
            int tmp = (rotateLeft(((int) arr[i - 1] & 0xff), i));
            tmp &= 0xFFFF;
            v += tmp;
        }
        // Only the low 20 bits of the sum matter, since just five hex digits are compared.
        v += x;
        // Digits are compared least significant first, in upper-case A to F; a sum of 0x1A2B3
        // requires the last five characters to be "3B2A1". The first mismatch returns 1.
        for (int i = 0; i < LEN_CHECKSUM; i++) {
            byte digit = (byte) (v & 0x0F);
            byte b;
            if (digit < 10) {
                b = (byte) (digit + '0');
            } else {
                // Digit minus CHAR_OFFSET (10) plus 'A', so 11 becomes 'B'.
                b = (byte) (digit - CHAR_OFFSET + 'A');
            }
            v >>= 4;
            if (b != arr[CHECKSUM_OFFSET + i]) {
                return 1;
            }
        }
        return 0;
    }
}
