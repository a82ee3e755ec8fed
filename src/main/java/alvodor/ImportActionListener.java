/*
 * Calls the admin utility dialog's onSetPort636 handler for every action event, using the dialog
 * passed to the constructor.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportActionListener
        implements ActionListener
{

    final AdminUtilityDialog dialog;

    @Override
	public void actionPerformed(ActionEvent actionevent)
    {
        dialog.onSetPort636(actionevent);
    }

    ImportActionListener(AdminUtilityDialog adminutilitydialog)
    {
        dialog = adminutilitydialog;
    }
}
