package aten.CC2000Client;

import aten.DevicePort;

import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JMenuItem;

/**
 * Menu item that carries the port it selects; group, hotKeyBladeServer and slotNumber are set by callers, and the
 * label-only constructors leave port null.
 */
class DevicePortMenuItem extends JMenuItem {
  public DevicePort port = null;	
  public Vector group = null;
  public String hotKeyBladeServer = null;
  public String slotNumber = null;
  public DevicePortMenuItem(String label) {
    super(label);
  }
  public DevicePortMenuItem(String label,Icon icon) {
    super(label,icon);
  }
  public DevicePortMenuItem(String text,DevicePort port) {
    super(text);
    this.port=port;
  }
  public DevicePortMenuItem(String text, Icon icon, DevicePort port) {
    super(text, icon);
    this.port = port;
  }
}
