/*
 * Forwards each item state change it receives to onLoginChanged on the AdminUtilityDialog that was
 * passed to its constructor.
 */
package alvodor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class LoginChangedRelay
    implements ItemListener
{
    final AdminUtilityDialog owner;

    LoginChangedRelay(AdminUtilityDialog owner)
    {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent itemEvent)
    {
        owner.onLoginChanged(itemEvent);
    }
    
}
