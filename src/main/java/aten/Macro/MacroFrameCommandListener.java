/*
 * Forwards every action event from the components it is registered on to the frame's handleCommand
 * method, holding only that frame reference.
 */
package aten.Macro;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MacroFrameCommandListener implements ActionListener {
        final MacroModFrame frame;
        MacroFrameCommandListener(MacroModFrame frame) {
            this.frame = frame;
        }

        public void actionPerformed(ActionEvent e) {
            frame.handleCommand(e);
        }
    }// End of class MacroFrameCommandListener
