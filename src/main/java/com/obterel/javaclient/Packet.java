package com.obterel.javaclient;

/**
 * A hotkey's key codes as the dispatcher matches them while keys are typed: data[0] is the
 * length, then 4 bytes a key; position counts the bytes matched so far and codeSum their sum.
 * tag holds MacroManager's FLAG_* bits and the hotkey index.
 */
public class Packet
{
	public byte[] data;
	public int position;
	public int codeSum;
	public int tag;

	public void reset()
	{
		position = 0;
		codeSum = 0;
	}
}
