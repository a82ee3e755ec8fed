/*
 * Enables the customize dialog's quality slider; the dialog attaches this to the JPEG radio
 * button.
 */
package aten.OSDToolBar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SliderEnableAction
	implements ActionListener{
    final CustomizeDialog dialog;
    SliderEnableAction(CustomizeDialog dialog){
	this.dialog = dialog;
    }
    
    public void actionPerformed(ActionEvent ae){
	dialog.qualitySlider.setEnabled(true);
    }
}
