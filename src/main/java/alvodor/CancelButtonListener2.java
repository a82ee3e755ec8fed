/*
 * Forwards a Cancel button press to the dialog's onCancelClicked, which closes it without applying
 * any setting.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelButtonListener2 implements ActionListener
{
	final ControlPanelDialog outer;

	CancelButtonListener2(ControlPanelDialog outer)
	{
		this.outer = outer;
	}

	public void actionPerformed(ActionEvent e)
	{
		outer.onCancelClicked(e);
	}

}
