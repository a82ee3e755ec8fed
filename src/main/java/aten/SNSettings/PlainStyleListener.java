/*
 * Sets the font chooser's preview style to Font.PLAIN when the plain radio button fires.
 */
package aten.SNSettings;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PlainStyleListener implements ActionListener {
    final FontChooserDialog owner;

    PlainStyleListener(FontChooserDialog owner) {
	this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
	owner.preview.setStyle(Font.PLAIN);
    }
}
