/*
 * Runnable that, when run, passes a buffer, its length and a UserDataFile to the frame's
 * handleConfigData.
 */
package alvodor;

class DataSender implements Runnable {
	final UserDataFile channel;
	final byte[] data;
	final int length;
	final ClientFrame frame;

	DataSender(ClientFrame frame, UserDataFile channel, byte[] data, int length) {
		this.frame = frame;
		this.channel = channel;
		this.data = data;
		this.length = length;
	}

	public void run() {
		this.frame.handleConfigData(this.channel, this.data, this.length);
	}
}
