/*
 * Sets the font chooser's preview to the combined style, the bold and italic AWT flags ORed
 * together, when its radio button fires.
 */
package aten.SNSettings;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BoldItalicStyleListener implements ActionListener {
    final FontChooserDialog owner;

    BoldItalicStyleListener(FontChooserDialog owner) {
	this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
	owner.preview.setStyle(Font.ITALIC | Font.BOLD);
    }
}
