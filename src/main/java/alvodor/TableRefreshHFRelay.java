/*
 * Passes each action event straight to onTableRefreshHF on the AdminUtilityDialog given to its
 * constructor.
 */
package alvodor;

class TableRefreshHFRelay
    implements java.awt.event.ActionListener
{
    final AdminUtilityDialog owner;

    TableRefreshHFRelay(AdminUtilityDialog owner)
    {
        this.owner = owner;
    }

    public void actionPerformed(java.awt.event.ActionEvent event)
    {
        owner.onTableRefreshHF(event);
    }
}
