/*
 * Hierarchy listener that passes each new parent reported for a PopupTip to watchParent, so the
 * tip can follow that parent's resizes.
 */
package aten.utils;

import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

class ParentWatcher
    implements HierarchyListener{
  final PopupTip owner;
  ParentWatcher(PopupTip owner){
    this.owner = owner;
  }

  /**
   * @param e HierarchyEvent
   */
  public void hierarchyChanged(HierarchyEvent e){
    // Events without a changed parent are ignored.
    if (e.getChangedParent() != null){
      owner.watchParent(e.getChangedParent());
    }

  }

}
