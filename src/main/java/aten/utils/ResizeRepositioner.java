/*
 * Component listener that, on each resize of a PopupTip's parent, moves the tip to its current
 * location so moveTo clamps it back inside the new bounds.
 */
package aten.utils;

import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ResizeRepositioner
    extends ComponentAdapter{
  final PopupTip owner;

  ResizeRepositioner(PopupTip owner){
    this.owner = owner;
  }

  public void componentResized(ComponentEvent e){
    Point old = owner.getLocation();
    owner.moveTo(old.x, old.y);
  }
}
