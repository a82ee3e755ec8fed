/*
 * Passes each action event to the admin utility dialog's onUpdateSettingV handler, using the
 * dialog supplied to the constructor.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SaveActionListener
        implements ActionListener
{

    final AdminUtilityDialog dialog;

    @Override
	public void actionPerformed(ActionEvent actionevent)
    {
        dialog.onUpdateSettingV(actionevent);
    }

    SaveActionListener(AdminUtilityDialog adminutilitydialog)
    {
        dialog = adminutilitydialog;
    }
}
