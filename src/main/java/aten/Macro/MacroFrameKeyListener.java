/*
 * Passes both key presses and key releases to the frame's captureKey while the frame's editState
 * is 1. Events from the frame's excludedKeySource component are never captured. Typed-key events
 * are ignored.
 */
package aten.Macro;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class MacroFrameKeyListener implements KeyListener {
        final MacroModFrame frame;
        MacroFrameKeyListener(MacroModFrame frame) {
            this.frame = frame;
        }


        public void keyPressed(KeyEvent e) {
            if (e.getSource() != frame.excludedKeySource) {
                if (frame.editState == 1)
                    frame.captureKey(e);
            }
        }

        public void keyReleased(KeyEvent e) {
            if (e.getSource() != frame.excludedKeySource) {
                if (frame.editState == 1)
                    frame.captureKey(e);
            }
        }

        public void keyTyped(KeyEvent e) {
        }
    } // End of class MacroFrameKeyListener
