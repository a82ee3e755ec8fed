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
                owner.applyInput(owner.inputField.getText(), owner.editIndex);
                owner.inputDialog.setVisible(false);
            }
            else if (e.getKeyChar() == KeyEvent.VK_ESCAPE) {
                owner.editing = false;
                owner.inputDialog.setVisible(false);
                owner.listener.onFrame(false, owner.editIndex, owner.originalData, owner.originalData.length);
            }
        }
        
}
