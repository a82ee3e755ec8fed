/*
 * Swing action that forwards an event to the first listener in the array it was given, and does
 * nothing when the array is empty; bindEscapeButton uses it for Escape.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;

final class EscapeCancelAction extends AbstractAction {
        final ActionListener[] listeners;

        EscapeCancelAction(ActionListener[] listeners) {
            this.listeners = listeners;
        }

        public void actionPerformed(ActionEvent evt) {
            if(listeners.length > 0) listeners[0].actionPerformed(evt);
        }
    }
