/*
 * Passes the index chosen in the tool bar's cursor mode combo box to setCursorMode.
 */
package aten.OSDToolBar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IconIndexAction implements ActionListener{
    
    IconIndexAction(ToolBarWindow toolBar){
	this.toolBar = toolBar;
    }
    
    final ToolBarWindow toolBar;
    
    public void actionPerformed(ActionEvent ae){
	int iconIndex = toolBar.cursorModeBox.getSelectedIndex();
	toolBar.setCursorMode(iconIndex);
	
    }
}
