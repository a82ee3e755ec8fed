package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;

/**
  Listener for browse button on file inputs. This class opens
  a JFileChooser for selecting a file. If a file is selected, the
  selected file name is put into the file text field.
*/
 class BrowseButtonListener implements ActionListener {
    final FileInputPanel owner;
    BrowseButtonListener(FileInputPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed (ActionEvent ev) {

        JFileChooser chooser = new JFileChooser();
        if (chooser.showOpenDialog (owner.parent) == JFileChooser.APPROVE_OPTION) {
            // Only the file name is stored, without its directory, so the path is resolved against
            // the working directory.
            owner.setPath(chooser.getSelectedFile().getName());
        }
    }
}
