/*
 * Forwards each action event to the admin utility dialog's onRemoveIpFilter method, using the
 * dialog reference fixed when the listener is built.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ApplyActionListener
        implements ActionListener
{

    final AdminUtilityDialog dialog;

    @Override
	public void actionPerformed(ActionEvent actionevent)
    {
        dialog.onRemoveIpFilter(actionevent);
    }

    ApplyActionListener(AdminUtilityDialog adminutilitydialog)
    {
        dialog = adminutilitydialog;
    }
}
