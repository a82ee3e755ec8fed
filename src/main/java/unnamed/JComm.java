package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The session's TCP connection to the device. Its one connection carries the login, the video
 * messages and the key, pointer, board, virtual-media and control packets; the fields below are
 * the names its users know it by.
 */
public class JComm {
	public ChannelDelegate connection;
	public ChannelDelegate channel;
	public ChannelDelegate sender;
	public ChannelDelegate socket;
	public ChannelDelegate controlChannel;

	/** The connection is open. */
	public boolean connected;
	/** Logged in: the session's packets may flow. */
	public volatile boolean ready;

	JCs9k app;
	Socket tcp;

	/**
	 * Connects to host:port, waiting at most connectTimeout seconds; the socket takes the receive
	 * and send buffer sizes. connected tells whether it worked.
	 */
	public JComm(JCs9k app, String host, int port, int receiveBufferSize, int sendBufferSize, int videoBufferSize,
			int packetSize, int connectTimeout) {
		this.app = app;
		try {
			tcp = new Socket();
			tcp.setReceiveBufferSize(receiveBufferSize);
			tcp.setSendBufferSize(sendBufferSize);
			tcp.connect(new InetSocketAddress(host, port), connectTimeout * 1000);
			connection = channel = sender = socket = controlChannel = new ChannelDelegate(tcp);
			connected = true;
		} catch (IOException | IllegalArgumentException e) {
			System.out.println("Connect to " + host + ":" + port + " failed: " + e.getMessage());
			connected = false;
		}
	}

	public ChannelDelegate getChannel() {
		return connection;
	}

	public ChannelDelegate getVideoChannel() {
		return connection;
	}

	/** Small packets go out at once. */
	public void onConnect() {
		try {
			tcp.setTcpNoDelay(true);
		} catch (IOException e) {
		}
	}

	/** This side's address as the login sends it (4 bytes, or 16 for IPv6). */
	public byte[] getAddressBytes() {
		return tcp.getLocalAddress().getAddress();
	}

	public void closeConnection() {
		ready = false;
		if (connection != null) {
			connection.close();
		}
	}

	public void disconnect() {
		connected = false;
	}
}
