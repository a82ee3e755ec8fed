/*
 * Lays the grid panel out again on every resize, which also resets all cells and requests a new TV
 * wall start.
 */
package com.obterel.javaclient;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ResizeHandler extends ComponentAdapter
{
	final PortGridPanel owner;
	
	ResizeHandler(final PortGridPanel owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void componentResized(final ComponentEvent e)
	{
		owner.layoutCells();
	}
}
