package de.welvalor.jta.plugin;

import com.jcraft.jsch.Proxy;
import com.jcraft.jsch.SocketFactory;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The connect proxy of SSH2 (Socket.proxytype 1): connects to the host itself and writes the
 * management server's relay string (Socket.proxyString) first, as the other clients do with
 * AppState's proxy string, before the SSH data.
 */
class ConnectStringProxy implements Proxy {
	private final String proxyString;
	private Socket socket;
	private InputStream in;
	private OutputStream out;

	ConnectStringProxy(String proxyString) {
		this.proxyString = proxyString;
	}

	@Override
	public void connect(SocketFactory factory, String host, int port, int timeout) throws Exception {
		if (factory != null) {
			socket = factory.createSocket(host, port);
			in = factory.getInputStream(socket);
			out = factory.getOutputStream(socket);
		} else {
			socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), timeout);
			in = socket.getInputStream();
			out = socket.getOutputStream();
		}
		socket.setTcpNoDelay(true);
		if (proxyString != null && !proxyString.isEmpty()) {
			out.write(proxyString.getBytes());
			out.flush();
		}
	}

	@Override
	public InputStream getInputStream() {
		return in;
	}

	@Override
	public OutputStream getOutputStream() {
		return out;
	}

	@Override
	public Socket getSocket() {
		return socket;
	}

	@Override
	public void close() {
		try {
			if (socket != null)
				socket.close();
		} catch (Exception e) {
		}
		socket = null;
	}
}
