/*
 * Relays every action event it receives to onCheckboxChangedN on the AdminUtilityDialog passed to
 * its constructor.
 */
package alvodor;

class CheckboxChangedNRelay
    implements java.awt.event.ActionListener
{
    final AdminUtilityDialog owner;

    CheckboxChangedNRelay(AdminUtilityDialog owner)
    {
        this.owner = owner;
    }

    public void actionPerformed(java.awt.event.ActionEvent event)
    {
        owner.onCheckboxChangedN(event);
    }
}
