/*
 * Forwards every action event from the components it is registered on to the frame's handleAction
 * method, holding only that frame reference.
 */
package aten.Macro;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MacroFrameActionListener implements ActionListener {
        final MacroModFrame frame;
        MacroFrameActionListener(MacroModFrame frame) {
            this.frame = frame;
        }

        public void actionPerformed(ActionEvent e) {
            frame.handleAction(e);
        }
    } // End of class MacroFrameActionListener
