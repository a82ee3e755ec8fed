/*
 * Runs the macro dialog's closeDialog whenever its window begins closing, routing the close button
 * through that method.
 */
package alvodor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener2 extends WindowAdapter
{

    final MacroDialog dialog;

    @Override
	public void windowClosing(WindowEvent windowevent)
    {
        dialog.closeDialog();
    }

    WindowCloseListener2(MacroDialog macrodialog)
    {
        dialog = macrodialog;
    }
}
