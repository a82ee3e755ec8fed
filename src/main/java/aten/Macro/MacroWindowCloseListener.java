/*
 * On a window-closing request, hides the macro toolbar's dialog and then refreshes
 * VirtualKeyboard.
 */
package aten.Macro;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import aten.OSDToolBar.VirtualKeyboard;

class MacroWindowCloseListener extends WindowAdapter {
	
	final MacroToolBar toolBar;

    MacroWindowCloseListener(MacroToolBar toolBar) {
        super();
        this.toolBar = toolBar;
    }

    @Override
    public void windowClosing(WindowEvent evt) 
    {
    	toolBar.dialog.setVisible(false);
        VirtualKeyboard.refresh();
    }
}
