/*
 * Passes every action event to the about dialog's onAction method, keeping a final reference to
 * the dialog given at construction.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogActionListener
        implements ActionListener
{

    final AboutDialog dialog;

    @Override
	public void actionPerformed(ActionEvent actionevent)
    {
        dialog.onAction(actionevent);
    }

    DialogActionListener(AboutDialog aboutdialog)
    {
        dialog = aboutdialog;
    }
}
