/*
 * Shows the color card for the list row just selected, using the row index to look up the card
 * name in the terminal dialog's colorNames, and does nothing while colorCardPanel is null.
 */
package aten.SNSettings;

import java.awt.CardLayout;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ListCardListener implements ListSelectionListener {
    final TerminalSettingsDialog owner;

    ListCardListener(TerminalSettingsDialog owner) {
	this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent e) {
	if (owner.colorCardPanel != null) {
	    ((CardLayout)owner.colorCardPanel.getLayout()).show
		(owner.colorCardPanel,
		 owner.colorNames[((JList)e.getSource()).getSelectedIndex()]);
	}
    }
}
