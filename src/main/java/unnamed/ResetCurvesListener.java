/*
 * Forwards every action event to reset on the CurvePanel given at construction; the event itself
 * is ignored.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ResetCurvesListener implements ActionListener {
	
	final alvodor.CurvePanel gui;
	
	ResetCurvesListener(alvodor.CurvePanel gui) {
		this.gui = gui;
	}
	
	@Override
	public void actionPerformed(ActionEvent ae) {
		gui.reset();
	}
	
}
