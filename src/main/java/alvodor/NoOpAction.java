/*
 * Swing action with an empty actionPerformed, so invoking it has no effect.
 */
package alvodor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class NoOpAction extends AbstractAction {
    final SoftKeyboard owner;

    NoOpAction(SoftKeyboard keyboard) {
        this.owner = keyboard;
    }

    public void actionPerformed(ActionEvent e) {
    }
}
