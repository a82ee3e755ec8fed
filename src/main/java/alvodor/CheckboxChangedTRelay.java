/*
 * Relays every action event it receives to onCheckboxChangedT on the AdminUtilityDialog passed to
 * its constructor.
 */
package alvodor;

class CheckboxChangedTRelay
    implements java.awt.event.ActionListener
{
    final AdminUtilityDialog owner;

    CheckboxChangedTRelay(AdminUtilityDialog owner)
    {
        this.owner = owner;
    }

    public void actionPerformed(java.awt.event.ActionEvent event)
    {
        owner.onCheckboxChangedT(event);
    }
}
