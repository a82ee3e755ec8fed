/*
 * On each combo box action, plays the special macro at the box's selected index; with nothing
 * selected the index passed is -1.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

class ComboBoxListener implements ActionListener {
	final ClientFrame frame;

	ComboBoxListener(ClientFrame frame) {
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent evt) {
		JComboBox cb = (JComboBox) evt.getSource();
		int id = cb.getSelectedIndex();

		this.frame.playSpecialMacro(id);
	}
}
