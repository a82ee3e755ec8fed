/*
 * Runs the import dialog's importMacros on each action, which merges the macros with nonzero mode
 * into the hotkey store.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkActionListener
        implements ActionListener
{

    final MacroImportDialog dialog;

    @Override
	public void actionPerformed(ActionEvent actionevent)
    {
        dialog.importMacros();
    }

    OkActionListener(MacroImportDialog macroimportdialog)
    {
        dialog = macroimportdialog;
    }
}
