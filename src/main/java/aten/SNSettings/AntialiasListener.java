/*
 * Pushes the antialias check box state of the owning font chooser onto its preview each time the
 * box is toggled.
 */
package aten.SNSettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AntialiasListener implements ActionListener {
    final FontChooserDialog owner;

    AntialiasListener(FontChooserDialog owner) {
	this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
	owner.preview.setAntialias(owner.antialiasBox.isSelected());
    }
}
