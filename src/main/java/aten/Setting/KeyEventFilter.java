package aten.Setting;

import java.awt.event.KeyEvent;

/**
 * Translates key events before they are handled.
 */
public interface KeyEventFilter
{
	/**
	 * Returns the key code to use for the given event.
	 */
	int toKeyCode(KeyEvent e);
	/**
	 * Returns the event in its normalized form for later handling.
	 */
	KeyEvent normalizeKeyEvent(KeyEvent e);
}
