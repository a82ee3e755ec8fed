/*
 * Sends every action event it is registered for to onFilterChangedU on the AdminUtilityDialog
 * given to its constructor.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FilterChangedURelay
    implements ActionListener
{
    final AdminUtilityDialog owner;

    FilterChangedURelay(AdminUtilityDialog owner)
    {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event)
    {
        owner.onFilterChangedU(event);
    }
}
