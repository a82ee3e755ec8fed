package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Every action event sends command 32 to the GUI.
 */
final class CurvesActionListener implements ActionListener {
	final CurvesGUI gui;

	CurvesActionListener(CurvesGUI gui) {
		this.gui = gui;
	}

	public void actionPerformed(ActionEvent evt) {
		gui.handleCommand(32);
	}
}
