/*
 * Relays every action event it receives to onCheckboxChangedO on the AdminUtilityDialog passed to
 * its constructor.
 */
package alvodor;

class CheckboxChangedORelay
    implements java.awt.event.ActionListener
{
    final AdminUtilityDialog owner;

    CheckboxChangedORelay(AdminUtilityDialog owner)
    {
        this.owner = owner;
    }

    public void actionPerformed(java.awt.event.ActionEvent event)
    {
        owner.onCheckboxChangedO(event);
    }
}
