/*
 * Runnable that fits the frame to a given size, then updates its layout for zoom.
 */
package alvodor;

class FrameUpdater implements Runnable {
	final int x;
	final int y;
	final ClientFrame frame;

	FrameUpdater(ClientFrame frame, int x, int y) {
		this.frame = frame;
		this.x = x;
		this.y = y;
	}

	public void run() {
		this.frame.fitToSize(this.x, this.y);
		this.frame.updateLayoutForZoom();
	}
}
