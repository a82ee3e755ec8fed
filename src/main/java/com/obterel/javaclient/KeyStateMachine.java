/*
 * Turns key events and codes into press and release IDs sent through a ProductInterface. dispatch
 * rewrites numpad Enter and right-side Ctrl, Alt and Shift into their own codes and records
 * modifier state from the event. For en_GB on Windows outside direct mode it routes keys through
 * handleChord, which holds a left Ctrl press to see whether right Alt follows; otherwise it sends
 * at once. Every send goes through sendKey, where BladeServer may claim the key first.
 */
package com.obterel.javaclient;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.Locale;

public class KeyStateMachine
{
	ProductInterface keySender;
	boolean altDown=false;
	boolean ctrlDown =false;
	boolean shiftDown=false;
	boolean altGraphDown=false;
	boolean rightCtrlDown=false;
	boolean rightShiftDown =false;

	int lastCode = 0;
	boolean directMode;

	/**
	 * pendingModifier holds a left Ctrl press not yet sent (-1 when none), and chordCode a left
	 * Ctrl release held back the same way. chordActive is true after a Ctrl plus right Alt press
	 * was sent as RIGHT_ALT alone.
	 */
	int pendingModifier = -1;
	int chordCode = -1;
	boolean chordActive=false;
	public static final int LEFT_WINDOWS = 18177;
	public static final int RIGHT_WINDOWS = 18178;
	static final int CODE_SCROLL = 65368;
	public static final int CODE_MODE_C = 18182;
	static final int ISO_LESS_GREATER = 18184;
	public static final int CODE_MODE_E =18193;
	public static final int CODE_MODE_F = 18194;
	static final int KEYPAD_ENTER = 18195;

	static final int RIGHT_SHIFT = 18186;
	static final int RIGHT_ALT = 18187;
	static final int RIGHT_CONTROL = 18188;
	public static final int CODE_BASE= 17920;
	static final int CODE_BASE_NEXT = 17921;
	static final int CODE_BASE_LAST = 17922;

	/**
	 * CODE_HIGH is bit 0x8000, and CODE_MASK is the 15 bits below it, 0x7FFF.
	 */
	public static final int CODE_HIGH = 32768;
	public static final int CODE_MASK = 32767;

	KeyStateMachine(ProductInterface keySender, boolean directMode)
	{
		this.directMode=directMode;
		this.keySender =keySender;
	}

	/**
	 * Pass 0 sends each key's press and pass 1, after a 100 ms pause, the releases in the same
	 * order: CODE_BASE gives Ctrl, Alt, Delete down, then Ctrl, Alt, Delete up. Any other code
	 * sends nothing and returns false.
	 */
	public boolean sendCombo(int code)
	{
		boolean result = false;
		for (int i = 0; i < 2; i++) {
			switch (code) {
			case CODE_BASE:
				sendKey(i, 17, 0);
				sendKey(i, 18, 0);
				sendKey(i, 127, 0);
				result = true;
				break;
			case CODE_BASE_NEXT:
				sendKey(i, 17, 0);
				sendKey(i, 27, 0);
				result = true;
				break;
			case CODE_BASE_LAST:
				sendKey(i, 18, 0);
				sendKey(i, 9, 0);
				result = true;
			}

			if (result == false)
				break;
			if (i == 0)
				SystemUtils.sleepMillis(100L);
		}

		return result;
	}
	public synchronized boolean processKey(int action, int keyCode, KeyEvent event, Locale locale)
	{
		return dispatch(action, keyCode, event, locale);
	}

	synchronized boolean dispatch(int actionType, int keyCode, KeyEvent event, Locale locale)
	{
		char keyChar = '\000';

		int code = keyCode;

		if (event != null) {
			keyChar = event.getKeyChar();

			// Numpad Enter is rewritten on the event itself too, so later readers of the event see
			// KEYPAD_ENTER.
			if ((event.getKeyCode() == KeyEvent.VK_ENTER) && 
					(event.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD)) {
				event.setKeyCode(KEYPAD_ENTER);
				code = KEYPAD_ENTER;
			}

			if ((code == KeyEvent.VK_CONTROL) && 
					(event.getKeyLocation() == KeyEvent.KEY_LOCATION_RIGHT)) {
				code = RIGHT_CONTROL;
			}

			if ((code == KeyEvent.VK_ALT) && 
					(event.getKeyLocation() == KeyEvent.KEY_LOCATION_RIGHT)) {
				code = RIGHT_ALT;
			}

			if ((code == KeyEvent.VK_SHIFT) && 
					(event.getKeyLocation() == KeyEvent.KEY_LOCATION_RIGHT)) {
				code = RIGHT_SHIFT;
			}

			// Modifier flags are rebuilt from each event; only altGraphDown stays set until an
			// event arrives with neither Alt nor AltGraph down. Location 3 is KEY_LOCATION_RIGHT.
			this.altDown = false;
			this.ctrlDown = false;
			this.shiftDown = false;
			this.rightCtrlDown = false;
			this.rightShiftDown = false;

			// Only an ALT that is not on the right side counts as ALT; right ALT or AltGraph counts as ALT-GR
			if ((!event.isAltDown()) && (!event.isAltGraphDown()))
			{
				this.altGraphDown = false;
			}
			else if ((event.getKeyLocation() != 3) && (!event.isAltGraphDown()))
			{
				this.altDown = true;
			}
			else
			{
				this.altGraphDown = true;
			}
			if (event.isControlDown()) {
				// With Ctrl down, 19 (VK_PAUSE) is sent as 3 (VK_CANCEL).
				if (code == 19) {
					code = 3;
				}

				if (event.getKeyLocation() == 3)
					this.rightCtrlDown = true;
				else
					this.ctrlDown = true;
			}
			if (event.isShiftDown()) {
				if (event.getKeyLocation() == 3)
					this.rightShiftDown = true;
				else {
					this.shiftDown = true;
				}
			}

			if (actionType == 0) {
				this.lastCode = code;
			} else {
				// On Solaris outside direct mode, a release of 192, 51, 52 or 69 whose code
				// differs from the last press is preceded by a press of that code, so the receiver
				// gets a full pair.
				if ((!this.directMode) && 
						(SystemUtils.isSolaris()) && (
								(keyCode == 192) || 
								(keyCode == 51) || 
								(keyCode == 52) || 
								(keyCode == 69)) && 
								(this.lastCode != code)) {
					sendKey(0, code, keyChar);
				}
				this.lastCode = 0;
			}

		}

		// Only a key event under the en_GB locale on Windows, outside direct mode, goes through
		// handleChord; all other cases send straight away.
		if ((this.directMode) || 
				(event == null) || 
				(!SystemUtils.isWindows()) || 
				(locale == null) || 
				(!locale.toString().equals("en_GB"))) {
			return sendKey(actionType, code, keyChar);
		}

		if (handleChord(actionType, event) == -1) {
			return false;
		}
		return true;
	}

	/**
	 * Actions other than 0 and 1 pass through as the event ID. A nonzero extData skips the
	 * BladeServer check. A key BladeServer claims returns false, while a disabled SettingsRegistry
	 * sends nothing but still returns true.
	 */
	boolean sendKey(int actionType, int keyCode, int extData)
	{
		int keyboardEvent;

		if (actionType == 0)
			keyboardEvent = 401;
		else if (actionType == 1) {
			keyboardEvent = 402;
		}
		else {
			keyboardEvent = actionType;
		}

		// A key of a blade-server switch sequence goes no further.
		if (extData == 0 && BladeServer.getInstance().matchSequence(actionType, keyCode))
			return false;
		if (aten.Setting.SettingsRegistry.enabled) {
			keySender.dealKeyEvent(keyboardEvent, keyCode);
		}

		return true;
	}

	/**
	 * Returns -1 when the event is held, which makes dispatch return false. A held left Ctrl press
	 * followed by a right Alt press with Ctrl down sends only RIGHT_ALT; any other press sends the
	 * held Ctrl first. Releases mirror this: a left Ctrl release after that chord is held, and a
	 * right Alt release then sends only RIGHT_ALT.
	 */
	int handleChord(int actionType, KeyEvent event)
	{
		int bHandled = 0;
		if (actionType == 0) {
			if ((this.pendingModifier == -1) && 
					(event.getKeyCode() == 17) && 
					(event.getKeyLocation() == 2)) {
				this.pendingModifier = event.getKeyCode();
				bHandled = -1;
			}
			else
			{
				if ((this.pendingModifier != -1) && 
						(event.getKeyCode() == 18) && 
						(event.getKeyLocation() == 3) && 
						(event.isControlDown()))
				{
					sendKey(actionType, RIGHT_ALT, event.getKeyChar());

					this.chordActive = true;
				}
				else {
					if (this.pendingModifier != -1) {
						sendKey(actionType, this.pendingModifier, event.getKeyChar());
					}
					sendKey(actionType, event.getKeyCode(), event.getKeyChar());
				}
				this.pendingModifier = -1;
			}
		}
		else if ((this.chordActive) && 
				(event.getKeyCode() == 17) && 
				(event.getKeyLocation() == 2)) {
			this.chordCode = event.getKeyCode();

			if (this.pendingModifier != -1) {
				sendKey(0, this.pendingModifier, event.getKeyChar());

				sendKey(actionType, this.chordCode, event.getKeyChar());
				this.pendingModifier = -1;
				this.chordCode = -1;
			}
			else {
				bHandled = -1;
			}
		}
		else {
			if ((this.chordCode != -1) && 
					(event.getKeyCode() == 18) && 
					(event.getKeyLocation() == 3))
			{
				sendKey(actionType, RIGHT_ALT, event
						.getKeyChar());
				this.chordActive = false;
			} else {
				if (this.pendingModifier != -1) {
					sendKey(0, this.pendingModifier, event.getKeyChar());
					this.pendingModifier = -1;
				}
				if (this.chordCode != -1) {
					sendKey(actionType, this.chordCode, event.getKeyChar());
				}
				sendKey(actionType, event.getKeyCode(), event.getKeyChar());
			}
			this.chordCode = -1;
		}
		return bHandled;
	}

	/**
	 * Applies the same mapping dispatch uses, from code and location alone. It inverts
	 * createKeyEvent: RIGHT_ALT gives VK_ALT at location 3, which maps back to RIGHT_ALT.
	 */
	public static int normalizeCode(int code, int location)
	{
		if (code == 10 && location == 4) {
			code = KEYPAD_ENTER;
		} else if (code == 17 && location == 3) {
			code = RIGHT_CONTROL;
		} else if (code == 18 && location == 3) {
			code = RIGHT_ALT;
		} else if (code == 16 && location == 3) {
			code = RIGHT_SHIFT;
		}
		return code;
	}

	/**
	 * Builds a template event with ID 0 and no timestamp; the KEY_LOCATION constants occupy the
	 * key-location argument and the code occupies the key-code argument.
	 */
	public static KeyEvent createKeyEvent(Component component, int code)
	{
		KeyEvent event;
		if (code == KEYPAD_ENTER) {
			event = new KeyEvent(component, 0, 0L, 0, 
					KeyEvent.VK_ENTER, ' ', KeyEvent.KEY_LOCATION_NUMPAD);
		}
		else
		{
			if (code == RIGHT_CONTROL) {
				event = new KeyEvent(component, 0, 0L, 0, 
						KeyEvent.VK_CONTROL, ' ', KeyEvent.KEY_LOCATION_RIGHT);
			}
			else if (code == RIGHT_ALT) {
				event = new KeyEvent(component, 0, 0L, 0, 
						KeyEvent.VK_ALT, ' ', KeyEvent.KEY_LOCATION_RIGHT);
			}
			else if (code == RIGHT_SHIFT) {
				event = new KeyEvent(component, 0, 0L, 0, 
						KeyEvent.VK_SHIFT, ' ', KeyEvent.KEY_LOCATION_RIGHT);
			}
			else if ((code == KeyEvent.VK_CONTROL) || (code == KeyEvent.VK_ALT) || (code == KeyEvent.VK_SHIFT))
			{
				event = new KeyEvent(component, 0, 0L, 0, 
						code, ' ', KeyEvent.KEY_LOCATION_LEFT);
			}
			else
			{
				event = new KeyEvent(component, 0, 0L, 0, 
						code, ' ', KeyEvent.KEY_LOCATION_STANDARD);
			}
		}
		return event;
	}
}
