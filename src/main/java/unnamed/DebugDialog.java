/*
 * Debug window that shows text in a scrolling text area. buildUi must run before appendText,
 * because buildUi creates the text area.
 */
package unnamed;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class DebugDialog extends JDialog {

	JTextArea textArea;
	JScrollPane scrollPane;

	public DebugDialog() {
		// unused marker
		String stopFlag = "CLSSTOPFLAG";
		setTitle("Debug infomation");
		setSize(400, 300);
	}

	public void buildUi() {
		addWindowListener(new DialogCloseListener(this));
		// With DO_NOTHING_ON_CLOSE and a listener whose windowClosing is empty, the close button
		// leaves the dialog open.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		textArea = new JTextArea(20, 60);
		scrollPane = new JScrollPane(textArea);		
		getContentPane().add(scrollPane, BorderLayout.CENTER);		
	}
	
	public void appendText(String s) {
		textArea.append(s);
	}
}
