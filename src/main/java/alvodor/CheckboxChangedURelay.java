/*
 * Relays every action event it receives to onCheckboxChangedU on the AdminUtilityDialog passed to
 * its constructor.
 */
package alvodor;

class CheckboxChangedURelay
    implements java.awt.event.ActionListener
{
    final AdminUtilityDialog owner;

    CheckboxChangedURelay(AdminUtilityDialog owner)
    {
        this.owner = owner;
    }

    public void actionPerformed(java.awt.event.ActionEvent event)
    {
        owner.onCheckboxChangedU(event);
    }
}
