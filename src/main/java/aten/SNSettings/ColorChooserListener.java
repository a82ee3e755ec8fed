package aten.SNSettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.colorchooser.AbstractColorChooserPanel;

/**
 * One chooser instance is kept across clicks, so its panel order and last color stay from one use
 * to the next.
 */
class ColorChooserListener implements ActionListener {
    final ColorPicker picker;
    final JPanel panel;
    final JColorChooser chooser;
    boolean firstUse;

    ColorChooserListener(ColorPicker picker, JPanel panel) {
	this.picker = picker;
	this.panel = panel;
	this.chooser = new JColorChooser();
	this.firstUse = true;
    }

    /**
     * On first use the chooser panels are reordered once, so that the
     * third panel comes first.  Then a modal dialog is shown and the
     * panel takes the chosen color as its background.
     **/

    public void actionPerformed(ActionEvent e) {
	// The flag is cleared first, so the reorder runs only once; a second pass would rotate the
	// panels again.
	if (firstUse) {
	    firstUse = false;

            AbstractColorChooserPanel[] panels =
		chooser.getChooserPanels();

            AbstractColorChooserPanel[] newPanels =
		new AbstractColorChooserPanel[3];

            // This needs at least three default panels; fewer would throw an index error.
            newPanels[0] = panels[2];
            newPanels[1] = panels[0];
            newPanels[2] = panels[1];

	    chooser.setChooserPanels(newPanels);
	}

	// Modal dialog; OK stores the chosen color in the picker

        JDialog dialog = JColorChooser.createDialog
	    (picker, "Demo 3", true, chooser,
	     new ChosenColorListener(this) /* ok */,
	     null /* cancel */);
	// The dialog is modal, so this returns only after OK or cancel; on cancel chosenColor keeps
	// its old value, or null.
	dialog.setVisible(true);
	panel.setBackground(picker.chosenColor);
    }
}
