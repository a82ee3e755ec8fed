/*
 * Sends mouse clicks on the frame's table to the shared static MacroModFrame.handleHeaderClick
 * routine, together with that table.
 */
package aten.Macro;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MacroFrameTableMouseAdapter extends MouseAdapter {
        final MacroModFrame frame;
        MacroFrameTableMouseAdapter(MacroModFrame frame) {
            this.frame = frame;
        }

        public void mouseClicked(MouseEvent e) {
            MacroModFrame.handleHeaderClick(frame.table, e);
        }
    }// End of class MacroFrameTableMouseAdapter
