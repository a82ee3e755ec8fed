/*
 * Replays the SoftKeyboard's lastEvent on each action by passing its key code, char and location
 * to fireKey with the pressed flag set.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class KeyActionListener implements ActionListener {
    final SoftKeyboard owner;

    KeyActionListener(SoftKeyboard keyboard) {
        this.owner = keyboard;
    }

    public void actionPerformed(ActionEvent e) {
        this.owner.fireKey(2, this.owner.lastEvent.getKeyCode(), this.owner.lastEvent.getKeyChar(), this.owner.lastEvent.getKeyLocation(), true);
    }
}
