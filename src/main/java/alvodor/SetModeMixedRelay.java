/*
 * Passes each action event straight to onSetModeMixed on the AdminUtilityDialog given to its
 * constructor.
 */
package alvodor;

class SetModeMixedRelay
    implements java.awt.event.ActionListener
{
    final AdminUtilityDialog owner;

    SetModeMixedRelay(AdminUtilityDialog owner)
    {
        this.owner = owner;
    }

    public void actionPerformed(java.awt.event.ActionEvent event)
    {
        owner.onSetModeMixed(event);
    }
}
