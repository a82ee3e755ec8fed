package aten.OSDToolBar;

import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

/**
 * Passes each new parent to the toolbar so it can follow the parent's resizes.
 */
class SnToolBarHierarchyListener implements HierarchyListener {
	final SnOSDToolBar owner;

	SnToolBarHierarchyListener(SnOSDToolBar owner) {
		this.owner = owner;
	}

	public void hierarchyChanged(HierarchyEvent e) {
		if (e.getChangedParent() != null) {
			owner.attachToParent(e.getChangedParent());
		}
	}
}
