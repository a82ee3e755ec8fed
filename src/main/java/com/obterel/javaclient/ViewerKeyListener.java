/*
 * Ends an edit in the ScreenPanel's edit dialog when a key is released. Enter applies the field
 * text through showEdit. Escape discards it and passes the saved edit bytes back to the frame
 * listener. Both keys clear the editing flag and hide the dialog.
 */
package com.obterel.javaclient;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ViewerKeyListener extends KeyAdapter
{
final ScreenPanel owner;
   ViewerKeyListener(ScreenPanel panel) {
        owner = panel;
    }
        public void keyReleased(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                owner.editing = false;
                owner.showEdit(owner.editField.getText(), owner.editCode);
                owner.editDialog.setVisible(false);
            }
            else if (e.getKeyChar() == KeyEvent.VK_ESCAPE) {
                owner.editing = false;
                owner.editDialog.setVisible(false);
                owner.frameListener.onFrame(false, owner.editCode, owner.editBytes, owner.editBytes.length);
            }
        }
        
}
