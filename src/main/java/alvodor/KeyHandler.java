/*
 * Forwards both key presses and key releases to SoftKeyboard.handleKeyEvent with the same second
 * argument, so handleKeyEvent must tell them apart from the event itself.
 */
package alvodor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class KeyHandler extends KeyAdapter {
    final SoftKeyboard owner;

    KeyHandler(SoftKeyboard keyboard) {
        this.owner = keyboard;
    }

    @Override
    public void keyPressed(KeyEvent event) {
        this.owner.handleKeyEvent(event, 0);
    }

    @Override
    public void keyReleased(KeyEvent event) {
        this.owner.handleKeyEvent(event, 0);
    }
}
