package aten.OSDToolBar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Applies the language layout picked in the layout combo box.
 */
class LayoutChangeListener implements ActionListener {
	final VirtualKeyboard owner;

	LayoutChangeListener(VirtualKeyboard owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		this.owner.selectLayout(this.owner.layoutCombo.getSelectedIndex());
	}
}
