/*
 * Hands each action event from the button it is attached to to LoginDialog.onCancel on the dialog
 * it was given.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelListener
    implements ActionListener
{
    final LoginDialog dialog;

    CancelListener(LoginDialog dialog)
    {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event)
    {
        dialog.onCancel(event);
    }
    
}
