/*
 * Passes each action event straight to onUpdateSettingP on the AdminUtilityDialog given to its
 * constructor.
 */
package alvodor;

class UpdateSettingPRelay
    implements java.awt.event.ActionListener
{
    final AdminUtilityDialog owner;

    UpdateSettingPRelay(AdminUtilityDialog owner)
    {
        this.owner = owner;
    }

    public void actionPerformed(java.awt.event.ActionEvent event)
    {
        owner.onUpdateSettingP(event);
    }
}
