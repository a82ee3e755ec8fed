/*
 * Sends both key presses and key releases to the tool bar's handleKeyEvent with 0 as the second
 * argument, so only the event's ID tells the two calls apart.
 */
package aten.OSDToolBar;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ToolBarKeyHandler extends KeyAdapter{
    ToolBarKeyHandler(ToolBarWindow toolBar){
	this.toolBar = toolBar;
    }
    
    final ToolBarWindow toolBar;

    public void keyPressed(KeyEvent ke){
	toolBar.handleKeyEvent(ke, 0);
    }
    public void keyReleased(KeyEvent ke){
	toolBar.handleKeyEvent(ke, 0);
    }
    
}
