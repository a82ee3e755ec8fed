/*
 * Serializable macro record holding a name, a state, hotkey and macro key lists, and type and id
 * fields. getHotkeyString and getMacroKeyString render the lists as text. Type 0 goes through
 * MacroManager.macroToText, while type 2 keeps one raw byte array as the macro's first element.
 */
package aten.Macro;

import java.io.Serializable;
import java.util.Vector;

//save macro data for application/setting
public class MacroData implements Serializable {
	String name;
	int state;
	Vector hotkey;
	Vector macrokey;
	private int userdata1;
	int userdata2;
	int hotkey_max_keys;
	int macro_max_keys;
	byte macroType;
	int macroId;

	public MacroData()
	{
		hotkey = new Vector();
		macrokey = new Vector();
		hotkey_max_keys = macro_max_keys = 0;
		macroType = 0;
		userdata2 = userdata1 = 0;
	}
	
	public MacroData(String name)
	{
		this.name = name;
		state = 0;
		hotkey = new Vector();
		macrokey = new Vector();
		userdata1 = userdata2 = 0;
		hotkey_max_keys = macro_max_keys = 0;
		macroType = 0;
	}

	/**
	 * The new Vectors hold the same elements as the source. macroType and macroId are not copied
	 * and stay 0.
	 */
	public MacroData(MacroData d)
	{
		name = d.getName();
		state = d.state;
		userdata1 = d.userdata1;
		userdata2 = d.userdata2;
		hotkey_max_keys = d.hotkey_max_keys;
		macro_max_keys = d.macro_max_keys;
		hotkey = new Vector(d.getHotkey());
		macrokey = new Vector(d.getMacrokey());
	}

	String getHotkeyString()
	{
		return MacroManager.macroToText(hotkey);
	}

	String getMacroKeyString()
	{
		// Type 2 shows at most the first 256 bytes, decoded with the platform default charset. An
		// empty list or null array gives "", and any other type gives a fixed message.
		if(macroType== 0 )
		{
			return MacroManager.macroToText(macrokey);
		}else if( macroType==2 )
		{
			if(macrokey.size()<=0)
			{
				return "";
			}
			
			byte[] macro=(byte[])macrokey.elementAt(0);
			
			if(macro==null)
			{
				return "";
			}
			int maxlen=256;
			int len=macro.length;
			if(len>maxlen)
			{
				len=maxlen;
			}
			return new String(macro,0,len);
			
		}
		return "Not supported macro type.";
	}

	public String getName()
	{
		return this.name;
	}

	void setName(String name)
	{
		this.name = name;
	}

	public Vector getHotkey()
	{
		return this.hotkey;
	}

	void setHotkey(Vector hotkey)
	{
		this.hotkey = hotkey;
	}

	public Vector getMacrokey()
	{
		return macrokey;
	}

	void setMackey(Vector macrokey)
	{
		this.macrokey = macrokey;
	}

	public int getMacroId()
	{
		return macroId;
	}

	/**
	 * Elements must be KbMsData; returns -1 when index is at or past the end, else stores the
	 * delay and returns 0.
	 */
	public int setMacKeyKbMsData(int delay, int index)
	{
		if (index >= this.macrokey.size())
			return -1;
		KbMsData k = (KbMsData) this.macrokey.get(index);
		k.delay = delay;
		return 0;
	}

    public void setMode(int on_off)
    {
        this.state = on_off;
    }

	/**
	 * When commit is true, MacroManager.commit runs after the value is stored.
	 */
	void setUserdata1(int userdata1, boolean commit)
	{
		this.userdata1 = userdata1;
		if (commit) MacroManager.getInstance().commit();
	}

	int getUserdata1()
	{
		return this.userdata1;
	}
}
