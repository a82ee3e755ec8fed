/*
 * Passes each action event straight to onSetModeLegacy on the AdminUtilityDialog given to its
 * constructor.
 */
package alvodor;

class SetModeLegacyRelay
    implements java.awt.event.ActionListener
{
    final AdminUtilityDialog owner;

    SetModeLegacyRelay(AdminUtilityDialog owner)
    {
        this.owner = owner;
    }

    public void actionPerformed(java.awt.event.ActionEvent event)
    {
        owner.onSetModeLegacy(event);
    }
}
