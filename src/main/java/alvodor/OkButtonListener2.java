/*
 * Forwards an OK press to the dialog's onOkClicked, which applies the settings and closes only if
 * they pass.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkButtonListener2 implements ActionListener
{
	final ControlPanelDialog outer;
	
	OkButtonListener2(ControlPanelDialog outer)
	{
		this.outer = outer;
	}
	
	public void actionPerformed(ActionEvent e)
	{
		outer.onOkClicked(e);
	}

}
