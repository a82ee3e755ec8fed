/*
 * Forwards clicks on the Change Password button to MainWindow.onChangePassword, which opens the
 * dialog and applies the new password.
 */
package alvodor;

import java.awt.event.ActionListener;

class ChangePasswordListener implements ActionListener
{
    ChangePasswordListener(MainWindow main)
    {
        this.owner = main;
    }
       
    public void actionPerformed(java.awt.event.ActionEvent evt)
    {
        owner.onChangePassword(evt);
    }
    
    
    final MainWindow owner;
}
