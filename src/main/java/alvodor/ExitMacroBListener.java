/*
 * Forwards an action event unchanged to the exit macro's onSave handler when the bound control
 * fires.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExitMacroBListener implements ActionListener
{
	final CExitMacro macro;

	ExitMacroBListener(CExitMacro macro)
	{
		this.macro = macro;
	}

	public void actionPerformed(ActionEvent e)
	{
		macro.onSave(e);

	}
}
