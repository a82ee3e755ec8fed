/*
 * Copies the chooser's current color into the picker frame when the color chooser dialog's OK
 * button is pressed.
 */
package aten.SNSettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ChosenColorListener implements ActionListener {
    final ColorChooserListener owner;

    ChosenColorListener(ColorChooserListener owner) {
	this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
	owner.picker.chosenColor = owner.chooser.getColor();
    }
}
