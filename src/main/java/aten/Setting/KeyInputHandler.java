package aten.Setting;

import java.awt.event.KeyEvent;

/**
 * Handles key events and modifier key states.
 */
public interface KeyInputHandler
{
	/**
	 * The flag tells whether the key is going down.
	 */
	public void handleKeyEvent(KeyEvent e,boolean download);
	/**
	 * Sets the states of five modifier keys at once.
	 */
	public void setModifierState(boolean b1,boolean b2,boolean b3,boolean b4,boolean b5);
}
