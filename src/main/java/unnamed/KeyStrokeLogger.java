/*
 * Prints every key press, key release and typed key to standard output as a KeyStroke, with its
 * code, character, modifiers and event type.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.KeyStroke;

public final class KeyStrokeLogger implements KeyListener {

        void logKeyStroke(String operation, KeyStroke ks) {
           System.out.print(operation+",code:"+ks.getKeyCode()+",char:"+ks.getKeyChar());
           System.out.print(",modify:"+ks.getModifiers());
           System.out.println(",type:"+(ks.getKeyEventType()));
        }

	public void keyPressed(KeyEvent kevt) {
            KeyStroke ks                = KeyStroke.getKeyStroke(kevt.getKeyCode(),kevt.getModifiers(),false);
            logKeyStroke("Pressed:",ks);
	}

	public void keyReleased(KeyEvent kevt) {
            KeyStroke ks                = KeyStroke.getKeyStroke(kevt.getKeyCode(),kevt.getModifiers(),true);
            logKeyStroke("Released:",ks);
	}

	public void keyTyped(KeyEvent kevt) {
            // The KeyStroke is built from the character alone, so every typed event prints code 0
            // (undefined) and modifiers 0.
            KeyStroke ks		= KeyStroke.getKeyStroke(kevt.getKeyChar());
            logKeyStroke("typed:",ks);
	}

}
