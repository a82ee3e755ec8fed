package unnamed;

import com.obterel.javaclient.AppState;
import com.obterel.javaclient.SystemUtils;
import com.obterel.javaclient.TextRenderer;
import com.obterel.javaclient.product.knproduct.KNProtocolHandler;

/**
 * The session's device services, the knproduct product's (KNProtocolHandler) over JComm's
 * connection: the client's clock after the login, the device's file and font requests, and the
 * file chooser of virtual media.
 */
public class FileTransfer extends KNProtocolHandler {
	/** The text renderer that the device's fonts are loaded into. */
	public TextRenderer charEncoder = AppState.getInstance().getCharsetHelper();

	public void attach(JComm comm) {
		open(comm.connection, ViewerWindow.getMainFrame());
	}

	/** The client's time zone and clock, the session's first packet. */
	public void sendHeader() {
		sendClockSync();
	}

	/** The bytes as hex digits, "" for none. */
	public static String hexOrEmpty(byte[] data) {
		return data == null ? "" : SystemUtils.bytesToHex(data, 0, data.length);
	}
}
