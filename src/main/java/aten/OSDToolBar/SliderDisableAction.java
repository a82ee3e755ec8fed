/*
 * Disables the customize dialog's quality slider; the dialog attaches this to the PNG radio
 * button.
 */
package aten.OSDToolBar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SliderDisableAction implements ActionListener{
    final CustomizeDialog dialog;
    SliderDisableAction(CustomizeDialog dialog){
	this.dialog = dialog;
    }
    
    public void actionPerformed(ActionEvent ae){
	dialog.qualitySlider.setEnabled(false);
    }
}
