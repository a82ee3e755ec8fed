/*
 * Hierarchy listener that, when the owning OSD panel gets a new parent, passes the panel and that
 * parent to ButtonLabel.addPopupToComponent.
 */
package aten.utils;

import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

class HierarchyHandler implements HierarchyListener {
	final OSDPanel owner;

	HierarchyHandler(OSDPanel owner) {
		this.owner = owner;
	}

	public void hierarchyChanged(HierarchyEvent e) {
		if (e.getChangedParent() != null) {
			ButtonLabel.addPopupToComponent((ButtonLabel) (Object) owner, e.getChangedParent());
		}
	}
}
