/*
 * Mouse listener shared by every grid cell: a click sends the cell's port to the viewer frame, and
 * entering a cell shows its port in the status line.
 */
package com.obterel.javaclient;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PortGridMouseHandler extends MouseAdapter
{
	final PortGridPanel owner;
	
	PortGridMouseHandler(final PortGridPanel owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void mouseClicked(final MouseEvent mouseEvent)
	{
		// Events from sources other than a PortCell are ignored.
		if (mouseEvent.getSource() instanceof PortCell)
			owner.selectPort((PortCell)mouseEvent.getSource());
	}
	
	@Override
	public void mouseEntered(final MouseEvent mouseEvent)
	{
		if (mouseEvent.getSource() instanceof PortCell)
			owner.showCellInfo((PortCell)mouseEvent.getSource());
	}
}
