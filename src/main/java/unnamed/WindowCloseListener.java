package unnamed;

import java.awt.event.WindowAdapter;

/**
 * Close handler of the progress window: the window stays until its process dismisses it.
 */
class WindowCloseListener extends WindowAdapter {
	final ProcessWin window;

	WindowCloseListener(ProcessWin processWin) {
		window = processWin;
	}
}
