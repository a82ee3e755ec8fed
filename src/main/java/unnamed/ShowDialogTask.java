package unnamed;

/**
 * Shows the listener's dialog when run.
 */
class ShowDialogTask implements Runnable {
	final ScanProgressListener owner;

	ShowDialogTask(ScanProgressListener listener) {
		this.owner = listener;
	}

	public void run() {
		this.owner.dialog.setVisible(true);
	}
}
