/*
 * Forwards each action event from the component it listens to into onBlankClick on the
 * AdminUtilityDialog supplied at construction.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BlankClickRelay
    implements ActionListener
{
    final AdminUtilityDialog owner;

    BlankClickRelay(AdminUtilityDialog owner)
    {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event)
    {
        owner.onBlankClick(event);
    }
}
