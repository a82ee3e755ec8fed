/*
 * A Swing panel that edits an IPv4 address as four digit fields separated by dot labels. keyTyped,
 * registered on each field, allows at most three digits per field and moves focus on '.'.
 * readAddress parses and validates the fields into a shared four-byte buffer, which the getters
 * return or format, and the setters fill the same buffer. The getters return the buffer itself, so
 * a later read overwrites what an earlier caller holds.
 */
package com.obterel.javaclient;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.FocusManager;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class IpAddressPanel extends JPanel implements KeyListener {

  /**
  Creates a new instance of IpAddressPanel.
  */
  public IpAddressPanel() {
    initComponents();

    octet1.addKeyListener(this);
    octet2.addKeyListener(this);
    octet3.addKeyListener(this);
    octet4.addKeyListener(this);
  }

  public byte[] getAddress() {
    if (readAddress(false))
      return address;
    else
      return null;
  }

  public byte[] getReversedAddress() {
    if (readAddress(true))
      return address;
    else
      return null;
  }

  public String getAddressText() {
    // getAddress refreshes the buffer, which the next line formats.
    if (getAddress() == null) return null;
    return SystemUtils.ipv4ToString(address);
  }

  public void setAddress(byte[] address) {
    // The argument needs at least four bytes; its first four are copied into the buffer.
    System.arraycopy(address, 0, this.address, 0, this.address.length);
    // & 0xff turns a signed byte back into 0 to 255; for example, (byte) 200 is -56 and shows as
    // 200.
    int o1 = address[0] & 0xff;
    int o2 = address[1] & 0xff;
    int o3 = address[2] & 0xff;
    int o4 = address[3] & 0xff;
    octet1.setText("" + o1);
    octet2.setText("" + o2);
    octet3.setText("" + o3);
    octet4.setText("" + o4);
  }

  public void setReversedAddress(byte[] address) {
    // The buffer keeps the argument's byte order; only the fields show it reversed, starting with
    // address[3].
    System.arraycopy(address, 0, this.address, 0, this.address.length);
    int o1 = address[3] & 0xff;
    int o2 = address[2] & 0xff;
    int o3 = address[1] & 0xff;
    int o4 = address[0] & 0xff;
    octet1.setText("" + o1);
    octet2.setText("" + o2);
    octet3.setText("" + o3);
    octet4.setText("" + o4);
  }

  @Override
  public void setEnabled(boolean value) {
    // Only the four fields are toggled, and isEnabled reports the state of octet1.
    octet1.setEnabled(value);
    octet2.setEnabled(value);
    octet3.setEnabled(value);
    octet4.setEnabled(value);
  }

  @Override
  public boolean isEnabled() {
    return octet1.isEnabled();
  }

  public void clear() {
    octet1.setText("");
    octet2.setText("");
    octet3.setText("");
    octet4.setText("");
  }

  private int readOctet(JTextField field) {
    String s = field.getText();
    if (s.length() == 0) return -1;
    int value;
    try {
      value = Integer.parseInt(s);
    } catch (NumberFormatException e) {
      return -1;
    }
    // A value over 255 moves focus back to that field.
    if (value > 255) {
      field.requestFocus();
      return -1;
    } else {
      return value;
    }
  }

  public boolean readAddress(boolean reverse) {
    int o1 = readOctet(octet1);
    if (o1 == -1) return false;
    int o2 = readOctet(octet2);
    if (o2 == -1) return false;
    int o3 = readOctet(octet3);
    if (o3 == -1) return false;
    int o4 = readOctet(octet4);
    if (o4 == -1) return false;
    // Broadcast and loopback addresses are rejected like invalid input. The buffer is written only
    // after every check passes, so a false result leaves it unchanged.
    if (o1 == 255 && o2 == 255 && o3 == 255 && o4 == 255) return false;
    if (o1 == 127 && o2 == 0 && o3 == 0 && o4 == 1) return false;
    if (reverse) {
      address[3] = (byte) o1;
      address[2] = (byte) o2;
      address[1] = (byte) o3;
      address[0] = (byte) o4;
    } else {
      address[0] = (byte) o1;
      address[1] = (byte) o2;
      address[2] = (byte) o3;
      address[3] = (byte) o4;
    }
    return true;
  }

  private void initComponents() {
    octet1 = new javax.swing.JTextField();
    dotLabel1 = new javax.swing.JLabel();
    octet2 = new javax.swing.JTextField();
    dotLabel2 = new javax.swing.JLabel();
    octet3 = new javax.swing.JTextField();
    dotLabel3 = new javax.swing.JLabel();
    octet4 = new javax.swing.JTextField();

    setBackground(new java.awt.Color(255, 255, 255));
    setBorder(javax.swing.BorderFactory.createBevelBorder(1));
    // 2 is BoxLayout.LINE_AXIS, which lays out the fields and dots in one row.
    setLayout(new javax.swing.BoxLayout(this, 2));

    octet1.setBorder(null);
    add(octet1);

    dotLabel1.setText(".");
    add(dotLabel1);

    octet2.setBorder(null);
    add(octet2);

    dotLabel2.setText(".");
    add(dotLabel2);

    octet3.setBorder(null);
    add(octet3);

    dotLabel3.setText(".");
    add(dotLabel3);

    octet4.setBorder(null);
    add(octet4);
  }

  public void keyTyped(KeyEvent e) {
    // A '.' is swallowed and moves focus to the next field, so an address can be typed as it is
    // written.
    if(e.getKeyChar() == '.') {
      e.consume();
      FocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
    }
    JTextField field = (JTextField) e.getSource();
    // Any other non-digit character is dropped.
    if (e.getKeyChar() < '0' || e.getKeyChar() > '9') e.consume();
    // If no selection is being overwritten, a fourth character is dropped, so each field holds at
    // most three digits.
    if(field.getSelectionEnd() - field.getSelectionStart() <= 0 && field.getText().length() >= 3) e.consume();
  }

  public void keyPressed(KeyEvent e) { }

  public void keyReleased(KeyEvent e) { }
  private javax.swing.JLabel dotLabel1;
  private javax.swing.JLabel dotLabel2;
  private javax.swing.JLabel dotLabel3;
  private javax.swing.JTextField octet1;
  private javax.swing.JTextField octet2;
  private javax.swing.JTextField octet3;
  private javax.swing.JTextField octet4;
  private byte[] address = new byte[4];
}
