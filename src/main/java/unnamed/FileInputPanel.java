package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
  * This class creates a panel with a label, a text box, and
  * a button. The button opens a file selection dialog. Any
  * prior value of the text field is overwritten on setting
  * a new value.
  */
public class FileInputPanel extends JPanel {
	// The label description for this row.   
    String labelText;
    
    // Holds the selected file name.
    JTextField pathField;

    // Parent component.
    Component parent;

    // Browse button for activating the file dialog.
    JButton browseButton;

    // Panel to display content.
    JPanel contentPanel;

    /**
      * Creates the JPanel with a JLabel, JTextField, and a JButton.
      * @param parent parent component
      * @param labelText label description for the file input.
      */
    public FileInputPanel (Component parent,
        String labelText) {
        this.parent = parent;
        this.labelText = labelText;
        buildUi();
    }

    /** Constructs the user interface with a file browse dialog. */
    protected void buildUi() {
        JLabel label = new JLabel(labelText);
        pathField = new JTextField();
        pathField.setPreferredSize(new Dimension(100, 30));
        
        browseButton = new JButton ("Browse");
        browseButton.addActionListener(new BrowseButtonListener(this));
        browseButton.setMnemonic ('B');

        setLayout (new BorderLayout());
        add (label, BorderLayout.WEST);
        add (pathField, BorderLayout.CENTER);
        add (browseButton, BorderLayout.EAST);
    }

    /** 
      Sets the path in the input field.
      @param path Path to display, typically so the user can edit.
    */
    public void setPath(String path) {
        pathField.setText(path);
    }
}
