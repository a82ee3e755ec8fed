/*
 * Sends every action event it is registered for to onFilterChangedW on the AdminUtilityDialog
 * given to its constructor.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FilterChangedWRelay
    implements ActionListener
{
    final AdminUtilityDialog owner;

    FilterChangedWRelay(AdminUtilityDialog owner)
    {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event)
    {
        owner.onFilterChangedW(event);
    }
}
