package com.obterel.javaclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * Passes the index selected in a combo box to the viewer.
 */
class ComboSelectionListener implements ActionListener {
	final ViewerFrame vf;

	/**
	 * Instantiates a new combo selection listener.
	 *
	 * @param mainViewer the main viewer
	 */
	ComboSelectionListener(ViewerFrame mainViewer) {
		this.vf = mainViewer;
	}

	/* 
	 * (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		JComboBox cb = (JComboBox)e.getSource();
		// The index is -1 when nothing is selected, and it is passed on unchanged.
		int selectedMacro = cb.getSelectedIndex();
		vf.playMacroAt(selectedMacro);
	}
}
