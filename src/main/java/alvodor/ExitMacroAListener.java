/*
 * Forwards an action event unchanged to the exit macro's onCancel handler when the bound control
 * fires.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExitMacroAListener implements ActionListener
{
	final CExitMacro macro;

	ExitMacroAListener(CExitMacro macro)
	{
		this.macro = macro;
	}

	public void actionPerformed(ActionEvent e)
	{
		macro.onCancel(e);

	}
}
