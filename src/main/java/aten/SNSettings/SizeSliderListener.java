/*
 * On each slider change, rewrites the size label's HTML with the new value and resizes the
 * preview; moving to 24, for example, shows "Size: 24" in blue.
 */
package aten.SNSettings;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SizeSliderListener implements ChangeListener {
    final FontChooserDialog owner;

    SizeSliderListener(FontChooserDialog owner) {
	this.owner = owner;
    }

    public void stateChanged(ChangeEvent e) {
	owner.sizeLabel.setText
	    ("<html><body>Size: <span style='color:blue'>"
	     + owner.sizeSlider.getValue()
	     + "</span></body></html>");
	owner.preview.setSize(owner.sizeSlider.getValue());
    }
}
