/*
 * Relays every action event it receives to onCheckboxChangedQ on the AdminUtilityDialog passed to
 * its constructor.
 */
package alvodor;

class CheckboxChangedQRelay
    implements java.awt.event.ActionListener
{
    final AdminUtilityDialog owner;

    CheckboxChangedQRelay(AdminUtilityDialog owner)
    {
        this.owner = owner;
    }

    public void actionPerformed(java.awt.event.ActionEvent event)
    {
        owner.onCheckboxChangedQ(event);
    }
}
