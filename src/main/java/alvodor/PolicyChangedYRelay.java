/*
 * Passes each action event straight to onPolicyChangedY on the AdminUtilityDialog given to its
 * constructor.
 */
package alvodor;

class PolicyChangedYRelay
    implements java.awt.event.ActionListener
{
    final AdminUtilityDialog owner;

    PolicyChangedYRelay(AdminUtilityDialog owner)
    {
        this.owner = owner;
    }

    public void actionPerformed(java.awt.event.ActionEvent event)
    {
        owner.onPolicyChangedY(event);
    }
}
