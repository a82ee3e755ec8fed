/*
 * Runs applySettings when OK is pressed and disposes the dialog only if it succeeds, so a rejected
 * directory leaves the dialog open.
 */
package aten.OSDToolBar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ApplyAction implements ActionListener{
    
    final CustomizeDialog dialog;
    ApplyAction(CustomizeDialog dialog){
	this.dialog = dialog;
    }
    
    public void actionPerformed(ActionEvent ae){
	if(dialog.applySettings()) {
	    dialog.dialog.dispose();
	}
    }
}
