package com.obterel.javaclient;

import java.io.Serializable;
import java.util.Vector;

/**
 * A hotkey: the keys that trigger it (keys; for the substitute-key hotkeys, the substitute) and,
 * for a macro, the keys it plays (extraKeys). mode is MacroManager's MODE_*, source the play
 * mode handed to sendKeys, exclusive whether no other hotkey may contain its keys.
 */
public class Macro implements Serializable
{
	public String name;
	public Vector keys;
	public Vector extraKeys;
	public int mode;
	public int source;
	boolean exclusive;
	private byte[] bitmap = new byte[0];

	public Macro()
	{
		keys = new Vector();
		extraKeys = new Vector();
	}

	public Macro(String name)
	{
		this();
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	/** The icon of a device macro (KNProtocolHandler); nothing in the project gives it a size, so it is empty. */
	public byte[] getBitmap()
	{
		return bitmap;
	}

	public Vector getExtraKeys()
	{
		return keys;
	}

	/** The keys a play sends. */
	public Vector getEffectiveKeys()
	{
		return extraKeys;
	}

	public int getMode()
	{
		return mode;
	}

	public boolean hasExclusive()
	{
		return exclusive;
	}

	/** The trigger keys as the user presses them, e.g. "F5+F6". */
	public String getKeyText()
	{
		return MacroManager.joinKeyNames(keys, "+", "");
	}

	/** With refresh, the hotkey packets are built again at once. */
	public void setFlags(int mode, boolean refresh)
	{
		this.mode = mode;
		if (refresh)
			MacroManager.getInstance().refresh();
	}

	public void setFlags(int mode, boolean refresh, boolean exclusive)
	{
		this.exclusive = exclusive;
		setFlags(mode, refresh);
	}
}
