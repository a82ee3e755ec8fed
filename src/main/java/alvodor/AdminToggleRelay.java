/*
 * Passes every action event it receives straight to onAdminToggle on the AdminUtilityDialog
 * supplied at construction.
 */
package alvodor;

class AdminToggleRelay
    implements java.awt.event.ActionListener
{
    final AdminUtilityDialog owner;

    AdminToggleRelay(AdminUtilityDialog owner)
    {
        this.owner = owner;
    }

    public void actionPerformed(java.awt.event.ActionEvent event)
    {
        owner.onAdminToggle(event);
    }
}
