/*
 * Data record for one port: its slot, major index, label, up to four sub-indices each marked
 * present by bit 15, a flag bitfield, and video mode. decodeFlags splits the bitfield into
 * separate fields and must run before toString reports power and access. getVersionString builds
 * the dashed label drawn on grid cells, and toString the status-line text.
 */
package com.obterel.javaclient;

public class PortInfo
{
	public int slot;
	// Zero based port major index
	public int portMajor;
	// User label assigned to port
	public String portLabel;
	// Zero based subport at each level, bit 15 marks the level as present
	public int subIndex1 = 0;
	public int subIndex2 = 0;
	public int subIndex3 = 0;
	public int subIndex4 = 0;
	// Bitfield for state of port
	public int flagBits;
	public static final int KIND_ZERO = 0;
	public static final int KIND_ONE_B = 1;
	public static final int KIND_ONE_C = 1;
	public static final int KIND_ONE = 1;
	// Access modes
	public static final int ACCESS_FULL = 0x00;
	public static final int ACCESS_VIEW = 0x01;
	public static final int ACCESS_NONE = 0x02;
	public static final int ACCESS_SKIP = 0x03;
	// Power modes
	public static final int POWER_OFF = 0x00;
	public static final int POWER_ON = 0x01;
	// Bit 0 of the flags
	public int enabled;
	// POWER_ON or POWER_OFF flag for port
	public int powerOn;
	// ACCESS_FULL, ACCESS_VIEW, etc
	public int accessMode;
	public int extraFlag;
	public int width;
	public int height;
	public int depthA;
	public int depthB;
	public int refreshRate;
	// Fill in the flags from the Bitfield
	public void decodeFlags()
	{
		// Bit 0 is enabled, bit 1 is power, and bits 2–3 are the access mode, 0..3 as in the
		// ACCESS constants; for example, 0x0B gives enabled 1, powerOn 1 and accessMode 2, No
		// Access.
		enabled = (flagBits & 0x0001);
		powerOn = (flagBits & 0x0002) >> 1;
		accessMode = (flagBits & 0x000C) >> 2;
		extraFlag = (flagBits & 0x0080) >> 15;
	}
	
	public int getVersionNumber()
	{
		// Each present level is appended to the number: portMajor 2 with subIndex1 0x8004 gives 3
		// × 100 + 4 = 304.
		int n = portMajor + 1;
		if ((subIndex1 & 0x8000) != 0)
			n = (n * 100) + (subIndex1 & 0x7FFF);
		if ((subIndex2 & 0x8000) != 0)
			n = (n * 10000) + (subIndex2 & 0x7FFF);
		if ((subIndex3 & 0x8000) != 0)
			n = (n * 1000000) + (subIndex3 & 0x7FFF);
		if ((subIndex4 & 0x8000) != 0)
			n = (n * 100000000) + (subIndex4 & 0x7FFF);
		return n;
	}
	
	public int getSubIndex3()
	{
		return subIndex3;
	}
	
	public String getVersionString()
	{
		// Each level is shown one-based and zero-padded to two digits: portMajor 0 with subIndex1
		// 0x8001 gives "01-02".
		String portId = String.format("%02d", portMajor + 1);
		if ((subIndex1 & 0x8000) != 0)
			portId += "-" + String.format("%02d", (subIndex1 & 0x7FFF) + 1);
		if ((subIndex2 & 0x8000) != 0)
			portId += "-" + String.format("%02d", (subIndex2 & 0x7FFF) + 1);
		if ((subIndex3 & 0x8000) != 0)
			portId += "-" + String.format("%02d", (subIndex3 & 0x7FFF) + 1);
		if ((subIndex4 & 0x8000) != 0)
			portId += "-" + String.format("%02d", (subIndex4 & 0x7FFF) + 1);
		return portId;
	}
	
	@Override
	public String toString()
	{
		String version = "";
		version += "Port " + getVersionString();
		if (portLabel != null && !portLabel.equals(""))
			version += "-" + portLabel;
		// Power
		version += ",";
		// Any value other than 1 reads as Power Off.
		if (powerOn == 1)
			version += "Power On";
		else
			version += "Power Off";
		// Access
		version += ",";
		// An accessMode outside 0..3 adds nothing after the comma; a typical result is "Port
		// 01-02-Lab,Power On,Full Access,1920x1080@60".
		if (accessMode == ACCESS_FULL)
			version += "Full Access";
		if (accessMode == ACCESS_VIEW)
			version += "View Only";
		if (accessMode == ACCESS_NONE)
			version += "No Access";
		if (accessMode == ACCESS_SKIP)
			version += "SKIP";
		// Resolution
		version += ",";
		version += "" + width + "x" + height + "@" + refreshRate;
		return version;
	}
}
