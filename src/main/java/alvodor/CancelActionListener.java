/*
 * Closes the macro import dialog when its action fires by calling the dialog's cancel, which
 * disposes it without importing anything.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelActionListener
        implements ActionListener
{

    final MacroImportDialog dialog;

    @Override
	public void actionPerformed(ActionEvent actionevent)
    {
        dialog.cancel();
    }

    CancelActionListener(MacroImportDialog macroimportdialog)
    {
        dialog = macroimportdialog;
    }
}
