/*
 * OK-button handler for an SNWin: sets result 1, joins the text of the four boxes in order,
 * uppercases the joined text into serialText, then hides and disposes of the window.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SNWinOkListener implements ActionListener {
    final SNWin window;

    SNWinOkListener(SNWin snWin) {
        this.window = snWin;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        this.window.result = 1;
        this.window.serialText = this.window.box1.getText() + this.window.box2.getText() + this.window.box3.getText() + this.window.box4.getText();
        this.window.serialText = this.window.serialText.toUpperCase();
        this.window.setVisible(false);
        this.window.dispose();
    }
}
