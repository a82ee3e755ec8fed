/*
 * Answers every action event by calling setChannel with the fixed value 255 on the CurvePanel
 * given at construction.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class WhiteLevelListener implements ActionListener{
	
	final alvodor.CurvePanel gui;
	
	WhiteLevelListener(alvodor.CurvePanel gui) {
		this.gui = gui;
	}
	
	@Override
	public void actionPerformed(ActionEvent ae) {
		gui.setChannel(255);
	}

}
