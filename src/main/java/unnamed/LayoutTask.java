/*
 * Runnable that calls showMainView, letting layoutOnEdt run it through invokeAndWait.
 */
package unnamed;

class LayoutTask implements Runnable {
	final ScreenPanel screen;

	LayoutTask(final ScreenPanel screen) {
		this.screen = screen;
	}

	@Override
	public void run() {
		this.screen.showMainView();
	}
}
