/*
 * Sends the window-closing request to the frame's closeWindow method, which decides how the window
 * is closed.
 */
package aten.Macro;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MacroFrameWindowAdapter extends WindowAdapter {
        final MacroModFrame frame;
        MacroFrameWindowAdapter(MacroModFrame frame) {
            this.frame = frame;
        }

        public void windowClosing(WindowEvent e) {
            frame.closeWindow();
        }
    }// End of class MacroFrameWindowAdapter
