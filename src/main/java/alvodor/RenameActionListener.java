/*
 * Forwards each action event to the admin utility dialog's onUpdateSettingA method, using a dialog
 * reference that never changes after construction.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RenameActionListener
        implements ActionListener
{

    final AdminUtilityDialog dialog;

    @Override
	public void actionPerformed(ActionEvent actionevent)
    {
        dialog.onUpdateSettingA(actionevent);
    }

    RenameActionListener(AdminUtilityDialog adminutilitydialog)
    {
        dialog = adminutilitydialog;
    }
}
