/*
 * Hands each action event from the button it is attached to to LoginDialog.onOk on the dialog it
 * was given.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkListener
    implements ActionListener
{
    final LoginDialog dialog;

    OkListener(LoginDialog dialog)
    {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event)
    {
        dialog.onOk(event);
    }
    
}
