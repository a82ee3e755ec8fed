/*
 * Forwards every action event from the component it listens to by calling setChannel on the panel
 * with 32.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CurvesActionListener implements ActionListener {
	final alvodor.CurvePanel gui;

	CurvesActionListener(alvodor.CurvePanel gui) {
		this.gui = gui;
	}

	public void actionPerformed(ActionEvent evt) {
		gui.setChannel(32);
	}
}
