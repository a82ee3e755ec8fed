/*
 * Focus manager that discards every key event passed to processKeyEvent, so it drives no key-based
 * focus changes.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.DefaultFocusManager;

class KeyIgnoringFocusManager extends DefaultFocusManager {
    public void processKeyEvent(Component focusedComponent, KeyEvent e) {
        // don't do anything
    }
}
