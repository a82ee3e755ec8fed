/*
 * A labelled row with a path text field and a Browse button; the button's listener opens a file
 * chooser owned by parent and writes the chosen file's absolute path back through setPath.
 */
package aten.kvm2.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FileChooserPanel extends JPanel {

String labelText;
JTextField pathField;
Component parent;
JButton browseButton;
JPanel panel;
public FileChooserPanel(Component parent, String label) {
	super();
	this.parent=parent;
	this.labelText=label;
	initComponents();
}
protected void initComponents() {


    final JLabel label = new JLabel(labelText);
    pathField =new JTextField();
    // Only the preferred size is set; in BorderLayout's centre slot the field still stretches with
    // the panel.
    pathField.setPreferredSize(new Dimension(100, 30));

    browseButton =new JButton("Browse");
    browseButton.addActionListener(new BrowseListener(this));
    browseButton.setMnemonic('B');

    setLayout(new BorderLayout());
    add(label, BorderLayout.WEST);
    add(pathField, BorderLayout.CENTER);
    add(browseButton, BorderLayout.EAST);

}

public void setPath(String s)
{
	this.pathField.setText(s);
	
}

}
