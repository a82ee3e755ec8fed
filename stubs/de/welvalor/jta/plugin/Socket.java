// Stand-in for the terminal library's Socket plug-in (the library is not served): a TCP
// connection at the start of the filter chain, for Telnet. Written from the options that
// de.welvalor.jta.Viewer and unnamed.TerminalViewer set.
package de.welvalor.jta.plugin;

import de.welvalor.jta.FilterPlugin;
import de.welvalor.jta.Plugin;
import de.welvalor.jta.PluginBus;
import de.welvalor.jta.PluginConfig;
import de.welvalor.jta.event.ConfigurationListener;
import de.welvalor.jta.event.OnlineStatus;
import de.welvalor.jta.event.SocketListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Connects on a SocketRequest, and with Socket.proxytype 1 first writes Socket.proxyString (the
 * management server's relay string, as the other clients send it). read() waits while there is
 * no connection.
 */
public class Socket extends Plugin implements FilterPlugin {
	private java.net.Socket socket;
	private InputStream in;
	private OutputStream out;
	private String proxyString;

	public Socket(final PluginBus bus, final String id) {
		super(bus, id);
		bus.registerPluginListener(new ConfigurationListener() {
			@Override
			public void setConfiguration(PluginConfig config) {
				String type = config.getProperty("Socket", id, "proxytype");
				if (type != null)
					proxyString = "1".equals(type.trim())
							? config.getProperty("Socket", id, "proxyString") : null;
			}
		});
		bus.registerPluginListener(new SocketListener() {
			@Override
			public void connect(String host, int port) {
				Socket.this.connect(host, port);
			}

			@Override
			public void disconnect() {
				Socket.this.disconnect();
			}
		});
	}

	synchronized void connect(String host, int port) {
		if (socket != null)
			return;
		try {
			socket = new java.net.Socket(host, port);
			in = socket.getInputStream();
			out = socket.getOutputStream();
			if (proxyString != null && !proxyString.isEmpty()) {
				out.write(proxyString.getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
			}
		} catch (IOException e) {
			System.err.println("connection to " + host + ":" + port + " failed: " + e);
			socket = null;
			bus.broadcast(new OnlineStatus(false));
			return;
		}
		notifyAll();
		bus.broadcast(new OnlineStatus(true));
	}

	void disconnect() {
		synchronized (this) {
			if (socket == null)
				return;
			try {
				socket.close();
			} catch (IOException e) {
			}
			socket = null;
		}
		bus.broadcast(new OnlineStatus(false));
	}

	@Override
	public void setFilterSource(FilterPlugin source) {
	}

	@Override
	public FilterPlugin getFilterSource() {
		return null;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		InputStream stream;
		synchronized (this) {
			while (socket == null) {
				try {
					wait();
				} catch (InterruptedException e) {
					return -1;
				}
			}
			stream = in;
		}
		int n;
		try {
			n = stream.read(buffer);
		} catch (IOException e) {
			n = -1;
		}
		if (n < 0)
			disconnect();
		return n;
	}

	@Override
	public void write(byte[] buffer) throws IOException {
		OutputStream stream;
		synchronized (this) {
			stream = out;
			if (socket == null)
				return;
		}
		stream.write(buffer);
		stream.flush();
	}
}
