/*
 * Passes key presses and releases to the frame's captureKey while the frame's editState is 3,
 * skipping events from excludedKeySource. Typed-key events are ignored.
 */
package aten.Macro;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class MacroFrameSelectKeyListener implements KeyListener {
        final MacroModFrame frame;
        MacroFrameSelectKeyListener(MacroModFrame frame) {
            this.frame = frame;
        }


        public void keyPressed(KeyEvent e) {
            if (e.getSource() != frame.excludedKeySource) {
                if (frame.editState == 3)
                    frame.captureKey(e);
            }
        }

        public void keyReleased(KeyEvent e) {
            if (e.getSource() != frame.excludedKeySource) {
                if (frame.editState == 3) {
                    frame.captureKey(e);
                    // After a release has been captured, the selected row is reported as updated
                    // so the table repaints the new key values. getSelectedRow returns -1 when
                    // nothing is selected, and the refresh is then skipped.
                    int rowIndex = frame.table.getSelectedRow();
                    if (rowIndex >= 0)
                        frame.mainModel.fireTableRowsUpdated(rowIndex, rowIndex);
                }
            }
        }

        public void keyTyped(KeyEvent e) {
        }
    } // End of class MacroFrameSelectKeyListener
