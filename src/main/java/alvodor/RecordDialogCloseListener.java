/*
 * When the record dialog's window starts closing, hides the dialog rather than disposing it and
 * returns focus through the ClientFrame instance's restoreActiveFocus.
 */
package alvodor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class RecordDialogCloseListener extends WindowAdapter
{

    final MacroRecordDialog dialog;

    @Override
	public void windowClosing(WindowEvent windowevent)
    {
        dialog.setVisible(false);
        ClientFrame clientframe = ClientFrame.getInstance();
        clientframe.restoreActiveFocus();
    }

    RecordDialogCloseListener(MacroRecordDialog macrorecorddialog)
    {
        dialog = macrorecorddialog;
    }
}
