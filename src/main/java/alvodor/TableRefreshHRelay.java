/*
 * Passes each action event straight to onTableRefreshH on the AdminUtilityDialog given to its
 * constructor.
 */
package alvodor;

class TableRefreshHRelay
    implements java.awt.event.ActionListener
{
    final AdminUtilityDialog owner;

    TableRefreshHRelay(AdminUtilityDialog owner)
    {
        this.owner = owner;
    }

    public void actionPerformed(java.awt.event.ActionEvent event)
    {
        owner.onTableRefreshH(event);
    }
}
