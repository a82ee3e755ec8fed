/*
 * Component listener that, on every resize, sets the OSD panel's location again to the position it
 * already has.
 */
package aten.utils;

import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ResizeHandler extends ComponentAdapter {
	final OSDPanel owner;

	ResizeHandler(OSDPanel owner) {
		super();
		this.owner = owner;
	}

	public void componentResized(ComponentEvent e) {
		Point p = owner.getLocation();
		owner.setLocation(p.x, p.y);
	}
}
