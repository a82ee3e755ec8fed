package unnamed;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

import com.obterel.javaclient.TaskListener;

/**
 * Progress sink that only shows a waiting dialog; progress values are ignored and it never reports
 * finished.
 */
class ScanProgressListener implements TaskListener {
	JDialog dialog;
	final StreamConnection owner;

	ScanProgressListener(StreamConnection proxy) {
		this.owner = proxy;
	}

	void showDialog() {
		JFrame frame = ViewerWindow.getInstance().getActiveFrame();
		this.dialog = new JDialog(frame, "Scaning...");
		this.dialog.getContentPane().add(new JLabel("Waiting..."));

		this.dialog.setSize(300, 80);
		this.dialog.setLocationRelativeTo(frame);

		// Showing runs on its own thread so register is not held up by the dialog.
		Thread tmr = new Thread(new ShowDialogTask(this));

		tmr.start();
	}

	public void setStep(int value) {

	}
	public void setTotal(int max) {

	}
	public boolean isCancelled() {
		return false;
	}

	/**
	 * dialog is set only by showDialog, so begin (the end of the scan) before that throws.
	 */
	public void begin() {
		this.dialog.dispose();
	}

}
