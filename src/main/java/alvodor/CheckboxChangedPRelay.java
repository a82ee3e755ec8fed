/*
 * Relays every action event it receives to onCheckboxChangedP on the AdminUtilityDialog passed to
 * its constructor.
 */
package alvodor;

class CheckboxChangedPRelay
    implements java.awt.event.ActionListener
{
    final AdminUtilityDialog owner;

    CheckboxChangedPRelay(AdminUtilityDialog owner)
    {
        this.owner = owner;
    }

    public void actionPerformed(java.awt.event.ActionEvent event)
    {
        owner.onCheckboxChangedP(event);
    }
}
