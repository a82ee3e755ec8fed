/*
 * Forwards each item state change from the control it is registered on to
 * AdminUtilityDialog.onAccessChanged on the dialog it was given.
 */
package alvodor;

class AccessChangedRelay
    implements java.awt.event.ItemListener
{
    final AdminUtilityDialog owner;

    AccessChangedRelay(AdminUtilityDialog owner)
    {
        this.owner = owner;
    }

    public void itemStateChanged(java.awt.event.ItemEvent itemEvent)
    {
        owner.onAccessChanged(itemEvent);
    }
    
}
