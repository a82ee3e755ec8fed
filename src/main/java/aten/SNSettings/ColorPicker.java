/*
 * Small test frame in which a bottom button opens a color chooser dialog and the center panel then
 * takes the chosen color as its background.
 */
package aten.SNSettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class ColorPicker extends JFrame {
    /**
     * Null until OK is first pressed in the chooser dialog; ChosenColorListener writes it and
     * ColorChooserListener reads it.
     */
    Color chosenColor;

    public ColorPicker() {
	super("JColorChooser Test Frame");
	setSize(200, 100);

	JButton button = new JButton("Show JColorChoser");
	Container contentPane = getContentPane();

	// Create the panel
	JPanel p = new JPanel();
	contentPane.add(p);

	// Set up the button
	button.addActionListener(new ColorChooserListener(this, p));

	contentPane.add(button, BorderLayout.SOUTH);
	this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    }

    public static void main(String args[]) {
	ColorPicker frame = new ColorPicker();
	frame.setVisible(true);
    }
}
