package aten;

import java.io.Serializable;

/**
 * One port of the server's port list. A record is 32 fixed bytes (IP address, dongle id, port id,
 * system macro id) followed by five strings: device name, port name, module name, blade hotkey
 * and the blade's slot list (the last two empty when the port is no blade).
 */
public class DevicePort implements Serializable
{
	public byte[] ipAddr = new byte[4];
	public byte[] dongleId = new byte[16];
	public byte[] portId = new byte[8];
	public int nSysMacroId;
	public String devName;
	public String portName;
	public String strIp;
	public String strPortId;
	public String strModuleName;
	public String hotKeyBladeServer;
	public String strBladeNumberList;

	/** Reads one record at idx[0] and moves idx[0] past it. */
	public void setBytes(byte[] data, int[] idx)
	{
		System.arraycopy(data, idx[0], ipAddr, 0, 4);
		System.arraycopy(data, idx[0] + 4, dongleId, 0, 16);
		System.arraycopy(data, idx[0] + 20, portId, 0, 8);
		nSysMacroId = BinaryCodec.bytesToInt(data, idx[0] + 28);
		idx[0] += 32;
		devName = BinaryCodec.readString(data, idx, "UTF8");
		portName = BinaryCodec.readString(data, idx, "UTF8");
		strModuleName = BinaryCodec.readString(data, idx, "UTF8");
		hotKeyBladeServer = BinaryCodec.readString(data, idx, "UTF8");
		strBladeNumberList = BinaryCodec.readString(data, idx, "UTF8");
		if (hotKeyBladeServer.length() == 0) hotKeyBladeServer = null;
		if (strBladeNumberList.length() == 0) strBladeNumberList = null;
		strIp = (ipAddr[0] & 0xff) + "." + (ipAddr[1] & 0xff) + "." + (ipAddr[2] & 0xff) + "." + (ipAddr[3] & 0xff);
		strPortId = String.valueOf(BinaryCodec.bytesToInt(portId, 0));
	}
}
