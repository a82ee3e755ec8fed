package com.obterel.javaclient;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseHandler extends WindowAdapter
{
	final OnScreenKeyboard owner;
	
	WindowCloseHandler(final OnScreenKeyboard owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void windowClosing(final WindowEvent windowEvent)
	{
		// Closing the window releases the latched keys and only hides the keyboard, so it can be shown again.
		owner.keyboardPanel.releaseLatchedKeys();
		owner.setVisible(false);
	}
}
