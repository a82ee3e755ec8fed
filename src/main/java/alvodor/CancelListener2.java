/*
 * Forwards clicks on the MAC dialog's Cancel button to MacFilterDialog.onCancel, which clears
 * confirmed and closes the dialog.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelListener2 implements ActionListener {
    final MacFilterDialog dialog;
    CancelListener2(MacFilterDialog dialog) {
        this.dialog = dialog;
    }
    public void actionPerformed(ActionEvent evt) {
        dialog.onCancel(evt);
    }
}
