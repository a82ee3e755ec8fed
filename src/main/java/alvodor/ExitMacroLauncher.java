package alvodor;

import javax.swing.JFrame;

final class ExitMacroLauncher implements Runnable
{
	public void run()
	{
		// The dialog is modal with a new, hidden JFrame as owner.
		CExitMacro m = new CExitMacro(new JFrame(), true);
		// Closing the dialog exits the whole process.
		m.addWindowListener(new ExitOnCloseAdapter(this));
		m.setVisible(true);
	}
}
