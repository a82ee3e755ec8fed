/*
 * Sends every action event it is registered for to onFilterChangedT on the AdminUtilityDialog
 * given to its constructor.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FilterChangedTRelay
    implements ActionListener
{
    final AdminUtilityDialog owner;

    FilterChangedTRelay(AdminUtilityDialog owner)
    {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event)
    {
        owner.onFilterChangedT(event);
    }
}
