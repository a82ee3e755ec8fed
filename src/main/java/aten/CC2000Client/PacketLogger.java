package aten.CC2000Client;

/**
 * Writes the frames exchanged with the management server to the shell's log file: the length
 * and at most the first 32 bytes in hex.
 */
class PacketLogger
{
	static void log(byte[] data)
	{
		StringBuffer s = new StringBuffer(data.length + ":");
		for (int i = 0; i < data.length && i < 32; i++)
			s.append(' ').append(Integer.toHexString((data[i] & 0xff) | 0x100).substring(1));
		CC2000ClientShell.writeLog(s);
	}
}
