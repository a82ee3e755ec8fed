/*
 * Mutable holder of modifier flags, a repeat counter and key codes with plain setters and getters;
 * no method derives one field from another, so callers keep them consistent.
 */
package com.obterel.javaclient;

public class KeyModifierState
{
	public boolean shift = false;
	public boolean ctrl = false;
	public boolean alt = false;
	public int repeatCount = 0;

	public int lastCode = 0;
	public int pendingCode = 0;
	public int state = 0;
	public int lockState = 0;
	public static final int NONE = 0;
	public static final int MOD_TWO = 2;
	public static final int MOD_EIGHT = 8;
	public static final int MOD_ONE = 1;
	public static final int MOD_THREE = 3;
	public static final int KEY_TEN = 10;
	public static final int KEY_NINE = 9;
	public static final int KEY_ELEVEN = 11;
	/**
	 * The combined values are ORs of the single ones: 192 = 128|64, 640 = 128|512, 576 = 512|64
	 * and 704 = 128|512|64.
	 */
	public static final int FLAG_128 = 128;
	public static final int FLAG_512 = 512;
	public static final int FLAG_64 = 64;
	public static final int FLAG_192 = 192;
	public static final int FLAG_640 = 640;
	public static final int FLAG_576 = 576;
	public static final int FLAG_704 = 704;

	public void setShift(boolean shift)
	{
		this.shift = shift;
	}

	public void setCtrl(boolean ctrl)
	{
		this.ctrl = ctrl;
	}

	public void setAlt(boolean alt)
	{
		this.alt = alt;
	}

	public void setState(int state)
	{
		this.state = state;
	}

	public int getState()
	{
		return this.state;
	}
}
