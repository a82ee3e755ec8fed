/*
 * Commits the ScreenPanel's pending edit whenever the component it listens to is clicked.
 */
package com.obterel.javaclient;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ViewerMouseListener extends MouseAdapter
{
final ScreenPanel owner;
   ViewerMouseListener(ScreenPanel owner1) {
        owner = owner1;
    }
        public void mouseClicked(MouseEvent e) {
        owner.commitEdit();
        }
}
