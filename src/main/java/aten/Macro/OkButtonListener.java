/*
 * When OK is pressed, asks the macro selection dialog to save the ticked macros by calling its
 * confirmAndSave method.
 */
package aten.Macro;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkButtonListener implements ActionListener {
        final MacroSelectDialog dialog;

        OkButtonListener(MacroSelectDialog dialog) {
            this.dialog = dialog;
        }

        public void actionPerformed(ActionEvent e) {
            dialog.confirmAndSave();
        }
    } // End of class OkButtonListener
