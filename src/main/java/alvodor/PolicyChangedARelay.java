/*
 * Passes each action event straight to onPolicyChangedA on the AdminUtilityDialog given to its
 * constructor.
 */
package alvodor;

class PolicyChangedARelay
    implements java.awt.event.ActionListener
{
    final AdminUtilityDialog owner;

    PolicyChangedARelay(AdminUtilityDialog owner)
    {
        this.owner = owner;
    }

    public void actionPerformed(java.awt.event.ActionEvent event)
    {
        owner.onPolicyChangedA(event);
    }
}
