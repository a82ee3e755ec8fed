/*
 * Passes the family currently selected in the font chooser's combo box to its preview each time
 * the combo fires an action.
 */
package aten.SNSettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FontFamilyListener implements ActionListener {
    final FontChooserDialog owner;

    FontFamilyListener(FontChooserDialog owner) {
	this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
	owner.preview.setFontFamily((String)owner.fontCombo.getSelectedItem());
    }
}
