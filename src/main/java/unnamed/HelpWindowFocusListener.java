/*
 * Hands keyboard focus back to the main window's canvas content when the help window is closing or
 * loses activation.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class HelpWindowFocusListener extends WindowAdapter
{

	final HTMLHelp owner;

	HelpWindowFocusListener(HTMLHelp html)
	{
		owner = html;
	}

	public void windowClosing(WindowEvent e)
	{
		owner.owner.mainWindow.canvasPanel.content.requestFocus();
	}

	public void windowDeactivated(WindowEvent e)
	{
		owner.owner.mainWindow.canvasPanel.content.requestFocus();
	}
}
