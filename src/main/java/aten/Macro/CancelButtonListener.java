/*
 * Closes the macro selection dialog when Cancel is pressed by calling its cancel method, which
 * disposes it without saving anything.
 */
package aten.Macro;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelButtonListener implements ActionListener {
        final MacroSelectDialog dialog;

        CancelButtonListener(MacroSelectDialog dialog) {
            this.dialog = dialog;
        }

        public void actionPerformed(ActionEvent e) {
            dialog.cancel();
        }
    } // End of class CancelButtonListener
