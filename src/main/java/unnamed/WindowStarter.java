package unnamed;

/**
 * Builds the Testing window on the event thread.
 */
class WindowStarter implements Runnable {
	public void run() {
		new Testing().buildWindow();
	}
}
