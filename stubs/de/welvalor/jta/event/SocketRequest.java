// Stand-in for the terminal library's event type of this name (the library is not served);
// written from the calls in de.welvalor.jta.Viewer, plugin/SSH2 and the stand-in plug-ins.
package de.welvalor.jta.event;

import de.welvalor.jta.PluginListener;
import de.welvalor.jta.PluginMessage;

/** A connect request (host and port), or with no arguments a disconnect request. */
public class SocketRequest implements PluginMessage {
	private final String host;
	private final int port;

	public SocketRequest() {
		this(null, -1);
	}

	public SocketRequest(String host, int port) {
		this.host = host;
		this.port = port;
	}

	@Override
	public Object firePluginMessage(PluginListener pl) {
		if (pl instanceof SocketListener) {
			if (host == null)
				((SocketListener) pl).disconnect();
			else
				((SocketListener) pl).connect(host, port);
		}
		return null;
	}
}
