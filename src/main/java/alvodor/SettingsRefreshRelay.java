/*
 * Passes each action event straight to onSettingsRefresh on the AdminUtilityDialog given to its
 * constructor.
 */
package alvodor;

class SettingsRefreshRelay
    implements java.awt.event.ActionListener
{
    final AdminUtilityDialog owner;

    SettingsRefreshRelay(AdminUtilityDialog owner)
    {
        this.owner = owner;
    }

    public void actionPerformed(java.awt.event.ActionEvent event)
    {
        owner.onSettingsRefresh(event);
    }
}
