/*
 * Mouse listener that calls the on-screen keyboard's toggleWidth on each click.
 */
package com.obterel.javaclient;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MouseClickHandler extends MouseAdapter
{
	final OnScreenKeyboard owner;
	
	MouseClickHandler(final OnScreenKeyboard owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void mouseClicked(final MouseEvent mouseEvent)
	{
		owner.toggleWidth();
	}
}
