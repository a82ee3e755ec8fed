/*
 * Hides the owner's splash logo when one exists; does nothing when it is null.
 */
package unnamed;

class ResetRunnable implements Runnable {
	final JCs9k owner;

	ResetRunnable(JCs9k client) {
		this.owner = client;
	}

	@Override
	public void run() {
		if(this.owner.splashLogo != null) {
			this.owner.splashLogo.setSplashVisible(false);
		}

	}
}
