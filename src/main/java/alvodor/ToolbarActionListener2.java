/*
 * Passes every action event it receives to the ActionHandler given at construction, through its
 * handleAction method.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToolbarActionListener2 implements ActionListener 
{
    final ActionHandler  toolbar;
    
    ToolbarActionListener2(ActionHandler toolbar)
	 {
		 this.toolbar = toolbar;
	 }
		
	 public void actionPerformed(ActionEvent e) 
	 {
		 toolbar.handleAction(e);
	 }
}
