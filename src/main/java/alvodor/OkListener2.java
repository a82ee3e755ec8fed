/*
 * Forwards clicks on the MAC dialog's OK button to MacFilterDialog.onOk, which validates the text
 * and closes the dialog.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkListener2 implements ActionListener
{
    final MacFilterDialog dialog;
    OkListener2(MacFilterDialog dialog) {
        this.dialog = dialog;
    }
    public void actionPerformed(ActionEvent evt) {
        dialog.onOk(evt);
    }
}
