/*
 * Forwards a Browse button press to the dialog's browseForPath, which opens a directory chooser
 * for the snapshot path.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BrowseButtonListener implements ActionListener
{
	final ControlPanelDialog outer;

	BrowseButtonListener(ControlPanelDialog outer)
	{
		this.outer = outer;
	}

	public void actionPerformed(ActionEvent e)
	{
		outer.browseForPath(e);
	}

}
