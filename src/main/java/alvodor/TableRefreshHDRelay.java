/*
 * Passes each action event straight to onTableRefreshHD on the AdminUtilityDialog given to its
 * constructor.
 */
package alvodor;

class TableRefreshHDRelay
    implements java.awt.event.ActionListener
{
    final AdminUtilityDialog owner;

    TableRefreshHDRelay(AdminUtilityDialog owner)
    {
        this.owner = owner;
    }

    public void actionPerformed(java.awt.event.ActionEvent event)
    {
        owner.onTableRefreshHD(event);
    }
}
