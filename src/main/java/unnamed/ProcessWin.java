/*
 * Modal progress dialog with a message label and a 0 to 20 progress bar in a fixed absolute
 * layout. A two-second Swing timer fires a ValueCycleListener while it is shown; display starts
 * the timer and dismiss stops it.
 */
package unnamed;

import java.awt.Container;
import java.awt.Rectangle;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import javax.swing.WindowConstants;

/**
  Modal dialog showing a message and a progress bar for a running process. 
*/
public class ProcessWin extends JDialog {
	private JLabel messageLabel; 
	JProgressBar progressBar;
	Timer timer;
	public int result;

	public ProcessWin(String message) {
		super((JFrame)null, true);
		buildUi(message);	
	}

	/**
	 * The timer has to start before show, because show blocks the caller until the modal dialog is
	 * hidden.
	 */
	public void display() {
		timer.start();
		show();
	}
	
	public void dismiss() {
		timer.stop();
		setVisible(false);
		dispose();
	}	

	private void buildUi(String message)  {

		// The window close button does nothing by itself; closing goes through dismiss or the
		// attached WindowCloseListener.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setTitle("In Progress");
		addWindowListener(new WindowCloseListener (this));
		
		messageLabel = new JLabel(message);
		
		progressBar = new JProgressBar(0, 20);
		
		setBounds(new Rectangle(200, 200, 440, 100));
		
		Container contentPane = getContentPane();
		contentPane.setLayout(null);

		messageLabel.setBounds(30, 14, 350, 20);
		progressBar.setBounds(30, 45, 370, 15);
		contentPane.add(messageLabel);
		contentPane.add(progressBar);

		timer = new Timer(2000, new ValueCycleListener(this));
	}

	public static void main(String [] args) {

		new ProcessWin("That is a test too.").display();
	}
}
