package aten.OSDToolBar;

import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

/**
 * Passes each new parent to the toolbar so it can follow the parent's resizes.
 */
class ToolBarHierarchyListener implements HierarchyListener {
	final OSDToolBar owner;

	ToolBarHierarchyListener(OSDToolBar owner) {
		this.owner = owner;
	}

	public void hierarchyChanged(HierarchyEvent e) {
		if (e.getChangedParent() != null) {
			owner.watchParent(e.getChangedParent());
		}
	}
}
