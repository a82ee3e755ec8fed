/*
 * Re-applies the tool bar's current choices: calls getCursorMode and discards its result, then
 * clicks the selected cursor item, then sets the selected cursor mode, in that order.
 */
package aten.OSDToolBar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToolBarRefreshAction implements ActionListener{
    
    ToolBarRefreshAction(ToolBarWindow toolBar){
	this.toolBar = toolBar;
    }
    
    final ToolBarWindow toolBar;
    
    public void actionPerformed(ActionEvent ae){
	
	toolBar.getCursorMode();
	
	int cursorItem = toolBar.cursorItemBox.getSelectedIndex();
	toolBar.clickCursorItem(cursorItem);
	
	int cursorIndex = toolBar.cursorModeBox.getSelectedIndex();
	toolBar.setCursorMode(cursorIndex);
    }
}
