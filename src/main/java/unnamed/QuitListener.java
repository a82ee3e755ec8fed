package unnamed;

import java.io.IOException;

class QuitListener implements HeaderMouseListener {
	final JCSMain owner;

	QuitListener(JCSMain main) {
		this.owner = main;
	}

	@Override
	public void onExit() {
		if (this.owner.socket != null) {
			try {
				this.owner.socket.close();
			} catch (IOException e) {
				System.exit(0);
			}
		}

		System.exit(0);
	}
}
