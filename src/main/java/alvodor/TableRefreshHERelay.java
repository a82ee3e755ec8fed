/*
 * Passes each action event straight to onTableRefreshHE on the AdminUtilityDialog given to its
 * constructor.
 */
package alvodor;

class TableRefreshHERelay
    implements java.awt.event.ActionListener
{
    final AdminUtilityDialog owner;

    TableRefreshHERelay(AdminUtilityDialog owner)
    {
        this.owner = owner;
    }

    public void actionPerformed(java.awt.event.ActionEvent event)
    {
        owner.onTableRefreshHE(event);
    }
}
