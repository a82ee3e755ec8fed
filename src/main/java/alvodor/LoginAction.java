package alvodor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Enter in the server table logs in only when Login is enabled and both fields are non-empty, so
 * it does nothing while connected.
 */
class LoginAction extends AbstractAction
{
    LoginAction(MainWindow main)
    {
        super();
        this.owner = main;
    }

    public void actionPerformed(ActionEvent e)
    {
        //checks if data ports and ips are valid before calling onLogin
        if( owner.loginButton.isEnabled() && owner.ipField.getText().length() > 0 &&
                owner.portField.getText().length() > 0 )
            owner.onLogin( e );
    }
    
    final MainWindow owner;
}
