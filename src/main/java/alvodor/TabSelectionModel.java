/*
 * Lets the admin dialog veto tab changes: a new index is applied only if validatePage accepts the
 * page shown now. After a switch, the second status label is hidden and the first cleared; when
 * changed is set, settings are applied and the profile is reloaded, in that order.
 */
package alvodor;

import javax.swing.DefaultSingleSelectionModel;

class TabSelectionModel extends DefaultSingleSelectionModel
{

    final AdminUtilityDialog dialog;

    @Override
	public void setSelectedIndex(int i)
    {
        // switching tabs is allowed only when the current page validates
        int j = dialog.tabbedPane.getSelectedIndex();
        if(dialog.validatePage(j))
        {
            super.setSelectedIndex(i);
            dialog.statusLabel2.setVisible(false);
            dialog.statusLabel.setText("");
            if(dialog.changed)
            {
                dialog.applySettings();
                dialog.loadProfile();
            }
        }
    }

    TabSelectionModel(AdminUtilityDialog adminutilitydialog)
    {
        dialog = adminutilitydialog;
    }
}
