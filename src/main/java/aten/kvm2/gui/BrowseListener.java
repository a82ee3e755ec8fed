package aten.kvm2.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;

/**
 * Opens a file chooser for its owning panel and copies the chosen file into the panel's path
 * field.
 */
class BrowseListener implements ActionListener {
    final FileChooserPanel owner;

    BrowseListener(FileChooserPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        JFileChooser chooser = new JFileChooser();
          // Cancelling or closing the dialog leaves the current path text unchanged.
          if (chooser.showOpenDialog(this.owner.parent) == JFileChooser.APPROVE_OPTION) {
            // The file's full path is stored, including its directory, so the path field holds the
            // full location.
            owner.setPath(chooser.getSelectedFile().getAbsolutePath());
        }
        
        
    }
}
