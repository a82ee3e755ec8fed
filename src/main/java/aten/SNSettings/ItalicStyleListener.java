/*
 * Sets the font chooser's preview style to Font.ITALIC when the italic radio button fires.
 */
package aten.SNSettings;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ItalicStyleListener implements ActionListener {
    final FontChooserDialog owner;

    ItalicStyleListener(FontChooserDialog owner) {
	this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
	owner.preview.setStyle(Font.ITALIC);
    }
}
