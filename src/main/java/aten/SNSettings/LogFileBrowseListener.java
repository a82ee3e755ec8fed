/*
 * Lets the user pick a log file, starting in the working directory, and writes the chosen path to
 * both the owner's field and its settings copy.
 */
package aten.SNSettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

class LogFileBrowseListener implements ActionListener
{
    final TerminalSettingsDialog owner;

    LogFileBrowseListener(TerminalSettingsDialog owner)
    {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e)
    {
        JFileChooser fc = new JFileChooser();
        fc.setCurrentDirectory(new File("."));
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

        int returnVal = fc.showOpenDialog(owner.dialog);

        // Cancel or an error in the file dialog leaves the field and the setting unchanged.
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            owner.logFileField.setText(fc.getSelectedFile().getPath());
            owner.settings.setProperty("CC2KSN.logfilename",
                fc.getSelectedFile().getPath());
        }
    }
}
