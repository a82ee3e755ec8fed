package unnamed;

import com.obterel.javaclient.BlockCipher;
import com.obterel.javaclient.CipherKey;
import com.obterel.javaclient.product.knproduct.DeviceLink;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.net.Socket;
import java.net.SocketException;

/**
 * The session's connection to the device (JComm): sends and reads whole byte counts, returning -1
 * when the connection fails and -2 when a read timed out (as the other Channels do), and holds the
 * session ciphers. The virtual-media streams and the message handlers read and write through it.
 */
public class ChannelDelegate extends DeviceLink implements Channel {

	public ChannelDelegate(Socket socket) throws IOException {
		this.socket = socket;
		in = new DataInputStream(socket.getInputStream());
		out = socket.getOutputStream();
	}

	public int send(byte[] buffer, int length) {
		return sendBytes(buffer, 0, length);
	}

	/** A pointer record, framed as the device takes it (ciphered once the session has its ciphers). */
	public int send(byte[] buffer, int offset, int length) {
		byte[] frame = new byte[256];
		return sendBytes(frame, 0, framePayload(buffer, offset, length, jDES != null, frame));
	}

	public int receive(byte[] buffer, int length) {
		return readBytes(buffer, 0, length);
	}

	public int read(byte[] buffer, int length) {
		return readBytes(buffer, 0, length);
	}

	public int write(byte[] buffer, int length) {
		return sendBytes(buffer, 0, length);
	}

	public int readShort() {
		byte[] b = new byte[2];
		return read(b, 2) < 0 ? -1 : (b[0] & 0xff) << 8 | b[1] & 0xff;
	}

	public int readInt() {
		byte[] b = new byte[4];
		return read(b, 4) < 0 ? -1 : (b[0] & 0xff) << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8 | b[3] & 0xff;
	}

	/** Reads wait at most this many milliseconds (0: no limit). */
	public void setTimeout(int millis) {
		try {
			socket.setSoTimeout(millis);
		} catch (SocketException e) {
		}
	}

	public void setCiphers(BlockCipher aes, CipherKey counterCipher) {
		this.aes = aes;
		this.jDES = counterCipher;
	}

	/** The bytes are read as if they had come from the device, before what is still to come. */
	public void processData(byte[] buffer, int offset, int length) {
		in = new DataInputStream(new SequenceInputStream(new ByteArrayInputStream(buffer, offset, length), in));
	}

	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}
}
