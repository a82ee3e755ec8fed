package com.obterel.javaclient;

import java.io.Serializable;

/**
 * One key step of a macro: the key code, its location (kept in keyChar), whether it is a press
 * (flags 32769) or a release (32770), and the delay in milliseconds before it (sourceCode).
 */
public class MacroKey implements Serializable
{
	public int keyCode;
	public int keyChar;
	public int flags;
	public int sourceCode;

	public MacroKey()
	{
	}

	public MacroKey(MacroKey other)
	{
		keyCode = other.keyCode;
		keyChar = other.keyChar;
		flags = other.flags;
		sourceCode = other.sourceCode;
	}
}
