/*
 * Cancel-button handler for an SNWin: sets its result to 0, then hides and disposes of the window.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SNWinCancelListener implements ActionListener {
    final SNWin window;

    SNWinCancelListener(SNWin snWin) {
        this.window = snWin;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        this.window.result = 0;
        this.window.setVisible(false);
        this.window.dispose();
    }
}
