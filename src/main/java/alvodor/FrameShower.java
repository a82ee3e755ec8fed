/*
 * Runnable that makes the frame's message dialog visible when run.
 */
package alvodor;

class FrameShower implements Runnable {
	final ClientFrame frame;

	FrameShower(ClientFrame frame) {
		this.frame = frame;
	}

	public void run() {
		this.frame.messageDialog.setVisible(true);
	}
}
