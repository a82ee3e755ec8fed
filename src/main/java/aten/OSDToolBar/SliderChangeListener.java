/*
 * Puts the slider's current value into the customize dialog's JPEG quality title on every slider
 * change.
 */
package aten.OSDToolBar;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SliderChangeListener implements ChangeListener{
    final CustomizeDialog dialog;
    SliderChangeListener(CustomizeDialog dialog){
	this.dialog = dialog;
    }
    
    public void stateChanged(ChangeEvent ce){
	dialog.updateQualityLabel(dialog.qualitySlider.getValue());
    }
}
