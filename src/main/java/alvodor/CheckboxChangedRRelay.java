/*
 * Relays every action event it receives to onCheckboxChangedR on the AdminUtilityDialog passed to
 * its constructor.
 */
package alvodor;

class CheckboxChangedRRelay
    implements java.awt.event.ActionListener
{
    final AdminUtilityDialog owner;

    CheckboxChangedRRelay(AdminUtilityDialog owner)
    {
        this.owner = owner;
    }

    public void actionPerformed(java.awt.event.ActionEvent event)
    {
        owner.onCheckboxChangedR(event);
    }
}
