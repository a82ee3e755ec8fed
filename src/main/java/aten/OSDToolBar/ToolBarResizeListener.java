package aten.OSDToolBar;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Keeps the toolbar inside its parent when the parent is resized.
 */
class ToolBarResizeListener extends ComponentAdapter {
	final OSDToolBar owner;

	ToolBarResizeListener(OSDToolBar owner) {
		this.owner = owner;
	}

	public void componentResized(ComponentEvent e) {
		owner.keepOnParent();
	}
}
