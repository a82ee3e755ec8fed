/*
 * Opens a chooser that picks only directories, parented to the customize dialog and starting at
 * the saved snapshot directory, and copies an approved choice into the path field.
 */
package aten.OSDToolBar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

class BrowseAction implements ActionListener{
    final CustomizeDialog dialog;
    BrowseAction(CustomizeDialog dialog){
	this.dialog = dialog;
    }
    
    public void actionPerformed(ActionEvent e){
	JFileChooser chooser = new JFileChooser();
	chooser.setCurrentDirectory(new File(dialog.settings.snapShotDirectory));
	chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	int returnValue = chooser.showOpenDialog(dialog.dialog);

	// On cancel the field stays as it is; settings change only when applySettings later reads the
	// field.
	if(returnValue == JFileChooser.APPROVE_OPTION){
	    dialog.pathField.setText(chooser.getSelectedFile().getPath());	    
	}
    }
    
}
