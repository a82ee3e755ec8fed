/*
 * Holds an SNWin reference; its windowClosing handler takes no action.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class SNWinCloseAdapter extends WindowAdapter {
    final SNWin window;

    SNWinCloseAdapter(SNWin snWin) {
        this.window = snWin;
    }

    @Override
    public void windowClosing(WindowEvent windowEvent) {
    }
}
