/*
 * Relays every action event it receives to onCheckboxChangedS on the AdminUtilityDialog passed to
 * its constructor.
 */
package alvodor;

class CheckboxChangedSRelay
    implements java.awt.event.ActionListener
{
    final AdminUtilityDialog owner;

    CheckboxChangedSRelay(AdminUtilityDialog owner)
    {
        this.owner = owner;
    }

    public void actionPerformed(java.awt.event.ActionEvent event)
    {
        owner.onCheckboxChangedS(event);
    }
}
