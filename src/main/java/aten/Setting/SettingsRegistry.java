/*
 * Static references to keyboard handlers, the setting listener and the current VSData, reachable
 * from anywhere without passing objects; notifySetting forwards a message to the listener's
 * showText.
 */
package aten.Setting;

import java.awt.Component;
import java.awt.event.KeyListener;
import java.io.Serializable;

/**
 * Shared static references to the setting handlers.
 */
public class SettingsRegistry implements Serializable
{
	public static KeyListener keyListener;
	public static Component component;
	public static KeyInputHandler keyHandler;
	public static KeyListener fallbackKeyListener;
	public static KeyEventFilter keyEventFilter;
	public static SettingListener settingListener;
	public static VSData videoSettings = null;
	public static boolean enabled = true;

	public static void notifySetting(int reason, String message)
	{
		// With no listener registered the message is dropped, so callers may notify before setup
		// without a null check.
		if (settingListener != null)
			settingListener.showText(reason, message);
	}

}
