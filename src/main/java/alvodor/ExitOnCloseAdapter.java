/*
 * Exits the whole JVM with status 0 when the user asks to close the window this adapter watches.
 */
package alvodor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ExitOnCloseAdapter extends WindowAdapter
{
	final ExitMacroLauncher launcher;

	ExitOnCloseAdapter(ExitMacroLauncher launcher)
	{
		this.launcher = launcher;
	}

	@Override
	public void windowClosing(WindowEvent e)
	{
		System.exit(0);
	}

}
