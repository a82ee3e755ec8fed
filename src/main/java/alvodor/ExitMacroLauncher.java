/*
 * Shows a modal ExitMacroDialog on a new frame of its own and ends the JVM when that dialog's
 * window is closed.
 */
package alvodor;

import javax.swing.JFrame;

import com.obterel.javaclient.product.settings.ExitMacroDialog;

public final class ExitMacroLauncher implements Runnable
{
	public void run()
	{
		ExitMacroDialog m = new ExitMacroDialog(new JFrame(), true, null);
		m.addWindowListener(new ExitOnCloseAdapter(this));
		m.setVisible(true);
	}
}
