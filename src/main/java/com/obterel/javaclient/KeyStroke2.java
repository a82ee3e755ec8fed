/*
 * Serializable record of one key stroke in six int fields, copyable field by field and comparable
 * through matches.
 */
package com.obterel.javaclient;

import java.io.Serializable;

class KeyStroke2
  implements Serializable
{
	int sourceCode;
	public int keyCode;
	int keyChar;
	public int flags;
	int mask;
	int extra;
	/**
	 * FLAG_MARK is bit 0x8000, and FLAG_MARK_PLUS and FLAG_MARK_TWO add 1 and 2 to it. CODE_A to
	 * CODE_E are FLAG_HELD (0x4000) plus 3 to 7.
	 */
	static final int FLAG_MARK = 32768;
	static final int FLAG_HELD = 16384;
	static final int FLAG_MARK_PLUS = 32769;
	public static final int FLAG_MARK_TWO = 32770;
	static final int CODE_A = 16387;
	static final int CODE_B = 16388;
	static final int CODE_C = 16389;
	static final int CODE_D = 16390;
	static final int CODE_E = 16391;

	public KeyStroke2()
	{
	}

	public KeyStroke2(KeyStroke2 other)
	{
		this.sourceCode = other.sourceCode;
		this.keyCode = other.keyCode;
		this.keyChar = other.keyChar;
		this.flags = other.flags;
		this.mask = other.mask;
		this.extra = other.extra;
	}

	void set(int sourceCode, int keyCode, int keyChar, int flags, int mask, int extra)
	{
		this.sourceCode = sourceCode;
		this.keyCode = keyCode;
		this.keyChar = keyChar;
		this.flags = flags;
		this.mask = mask;
		this.extra = extra;
	}

	int getSourceCode()
	{
		return this.sourceCode;
	}

	int getKeyCode()
	{
		return this.keyCode;
	}

	int getKeyChar()
	{
		return this.keyChar;
	}

	int getFlags()
	{
		return this.flags;
	}

	int getMask()
	{
		return this.mask;
	}

	int getExtra()
	{
		return this.extra;
	}

	/**
	 * Two strokes match only when both carry bit 0x8000 in flags and agree on keyCode, keyChar and
	 * flags; sourceCode, mask and extra are ignored. Two identical strokes with flags 16384
	 * therefore never match.
	 */
	boolean matches(KeyStroke2 other)
	{
		if (other == null) 
		{
			return false;
		}
		if (((other.flags & 0x8000) == 0) || ((this.flags & 0x8000) == 0))
		{
			return false;
		}
		if (other.keyCode != this.keyCode) 
		{
			return false;
		}
		if (other.keyChar != this.keyChar) 
		{
			return false;
		}
		if (other.flags != this.flags) 
		{
			return false;
		}

		return true;
	}
}
