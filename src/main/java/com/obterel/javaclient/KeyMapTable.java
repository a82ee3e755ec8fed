package com.obterel.javaclient;

import java.util.HashMap;

/**
 * A product's own key encoding: per key code, the bytes of a press (primaryMap) and of a
 * release (secondaryMap).
 */
public class KeyMapTable
{
	public static HashMap primaryMap = new HashMap();
	public static HashMap secondaryMap = new HashMap();

	/** Writes the press bytes of key to out at offset; returns their count, 0 for no code. */
	public int encodeDown(int key, int offset, byte[] out)
	{
		return copy((byte[]) primaryMap.get(new Integer(key)), offset, out);
	}

	public int encodeUp(int key, int offset, byte[] out)
	{
		return copy((byte[]) secondaryMap.get(new Integer(key)), offset, out);
	}

	static int copy(byte[] code, int offset, byte[] out)
	{
		if (code == null)
			return 0;
		System.arraycopy(code, 0, out, offset, code.length);
		return code.length;
	}
}
