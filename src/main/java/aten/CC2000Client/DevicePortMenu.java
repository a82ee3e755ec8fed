/*
 * Holds a menu entry tied to a DevicePort, with public children, tag and path fields for callers
 * to fill.
 */
package aten.CC2000Client;

import aten.DevicePort;

import java.util.Vector;

import javax.swing.JMenu;

class DevicePortMenu extends JMenu
{
	public DevicePort port = null;
	public Vector children = null;
	public String tag = null;
	public String path = null;

	public DevicePortMenu(String name, DevicePort port)
	{
		super(name);
		this.port = port;
	}
}
