/*
 * Forwards the OK button's action to SerialNumberDialog.onOk, which validates and stores the
 * entered serial.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkListener4 implements ActionListener {

    final SerialNumberDialog dialog;

    OkListener4(SerialNumberDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent evt) {
        dialog.onOk(evt);
    }
}
