/*
 * Modal serial number dialog with four uppercase text fields of five columns joined by dash
 * labels, plus OK and Cancel buttons wired to their own listeners. Callers show it and, once show
 * returns, read result and serialText; SNFun treats a result of 0 as cancel.
 */
package unnamed;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class SNWin extends JDialog {
	UpperCaseTextField box1;
   	UpperCaseTextField box2;
    	UpperCaseTextField box3;
    	UpperCaseTextField box4;
	
	private JLabel label1; 
	private JLabel label2;
	private JLabel label3;
	
	private JButton okButton;
	private JButton cancelButton;
	public int result;
	public String serialText;

	public SNWin() {
		// A null owner with modal set to true makes show block the caller until the dialog is
		// hidden.
		super ((Frame) null, true);

		buildUi ();
	}

	private void buildUi () {

		setTitle("Serial Number:");
		addWindowListener(new SNWinCloseAdapter (this));

		box1 = new UpperCaseTextField ("", 5);
		label1 = new JLabel(" - ");
		box2 = new UpperCaseTextField ("", 5);
		label2 = new JLabel(" - ");
		box3 = new UpperCaseTextField ("", 5);
		label3 = new JLabel(" - ");
		box4 = new UpperCaseTextField ("", 5);

		okButton = new JButton  ("   OK   ");
		okButton.addActionListener(new SNWinOkListener  (this));
        	cancelButton = new JButton ("Cancel");
		cancelButton.addActionListener(new SNWinCancelListener (this));

		setBounds (new Rectangle (200, 200, 440, 150));

		Container contentPane = getContentPane ();
		contentPane.setLayout (null);

		int x = 30;
		int y = 20;
		int boxw = 70;
		int labelw = 20;
		int h = 30;
		
		int diff = 20;

		// Each item starts five pixels after the previous one ends: boxes at x 30, 130, 230 and
		// 330, and dashes at 105, 205 and 305. Box4 therefore ends at 400, inside the 440-wide
		// dialog.
		box1.setBounds (x, y, boxw, h);
		label1.setBounds (x + boxw + 5, y, labelw, h);
		box2.setBounds (x + boxw + 5 + labelw + 5, y, boxw, h);
		label2.setBounds (x + boxw + 5 + labelw + 5 + boxw + 5, y, labelw, h);
		box3.setBounds (x + boxw + 5 + labelw + 5 + boxw + 5 + labelw + 5, y, boxw, h);
		label3.setBounds (x + boxw + 5 + labelw + 5 + boxw + 5 + labelw + 5 + boxw + 5, y, labelw, h);
		box4.setBounds (x + boxw + 5 + labelw + 5 + boxw + 5 + labelw + 5 + boxw + 5 + labelw + 5, y, boxw, h);

		// The buttons go one row lower, at y 70.
		y = y + (h + diff);
		okButton.setBounds (x + 100, y, 80, 30);
		cancelButton.setBounds (x + 200, y, 80, 30);
		
		contentPane.add (box1);
		contentPane.add (label1);
		contentPane.add (box2);
		contentPane.add (label2);
		contentPane.add (box3);
		contentPane.add (label3);
		contentPane.add (box4);
		contentPane.add (okButton);
		contentPane.add (cancelButton);

		// Pressing Enter in any field activates OK.
		getRootPane().setDefaultButton(okButton);
	}

	public static void main (String [] args) {
		SNWin w = new SNWin ();
		w.show();
		if (w.result > 0)
			System.out.println (w.serialText);
	}
}
