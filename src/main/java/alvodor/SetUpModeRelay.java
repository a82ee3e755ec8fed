/*
 * Passes each action event straight to onSetUpMode on the AdminUtilityDialog given to its
 * constructor.
 */
package alvodor;

class SetUpModeRelay
    implements java.awt.event.ActionListener
{
    final AdminUtilityDialog owner;

    SetUpModeRelay(AdminUtilityDialog owner)
    {
        this.owner = owner;
    }

    public void actionPerformed(java.awt.event.ActionEvent event)
    {
        owner.onSetUpMode(event);
    }
}
