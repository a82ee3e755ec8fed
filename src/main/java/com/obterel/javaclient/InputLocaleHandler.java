/*
 * When the keyboard window is activated, it switches the keyboard's input method to the locale of
 * the component in the keyboard's owner field, so both use one input language.
 */
package com.obterel.javaclient;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

class InputLocaleHandler extends WindowAdapter
{
	final OnScreenKeyboard owner;
	
	InputLocaleHandler(final OnScreenKeyboard owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void windowActivated(final WindowEvent windowEvent)
	{
		final Locale inputLocale = owner.owner.getInputContext().getLocale();
		// The input method is selected only when the two locales differ.
		if (!owner.getInputContext().getLocale().equals(inputLocale))
			owner.getInputContext().selectInputMethod(inputLocale);
	}
}
