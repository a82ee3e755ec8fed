package aten.SNSettings;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

// A custom preview pane for a color chooser.

public class ColorPreviewPane extends JPanel {
    JLabel sampleLabel = new JLabel("This is a custom preview pane",
				    JLabel.CENTER);    
    JLabel backgroundLabel = 
	new JLabel("This label previews the background", JLabel.CENTER);

    final ColorPicker picker;

    public ColorPreviewPane(ColorPicker picker) {
	// Zero rows with one column stacks the labels vertically, one per row.
	super(new GridLayout(0,1));
	this.picker = picker;

	// Although this is the sample pane, it is being used to preview
	// the background.
	backgroundLabel.setOpaque(true);

	add(sampleLabel);
	add(backgroundLabel);
    }

    // Mirror the color onto the sample text and the background label
    public void setForeground(Color color) {
	super.setForeground(color);
	// JPanel's constructor may call setForeground before the field initializers run, when the
	// labels are still null; the check skips that call.
	if (sampleLabel != null) {
	    sampleLabel.setForeground(color);
	    backgroundLabel.setBackground(color);
	}
    }
}
