// Stand-in for the terminal library's event type of this name (the library is not served);
// written from the calls in de.welvalor.jta.Viewer, plugin/SSH2 and the stand-in plug-ins.
package de.welvalor.jta.event;

import de.welvalor.jta.PluginListener;

/** Asked to connect to a host and port, or to disconnect. */
public interface SocketListener extends PluginListener {
	void connect(String host, int port);

	void disconnect();
}
