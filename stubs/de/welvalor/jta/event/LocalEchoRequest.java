// Stand-in for the terminal library's event type of this name (the library is not served);
// written from the calls in de.welvalor.jta.Viewer, plugin/SSH2 and the stand-in plug-ins.
package de.welvalor.jta.event;

import de.welvalor.jta.PluginListener;
import de.welvalor.jta.PluginMessage;

/** The protocol telling the terminal to echo typed text itself (true) or not. */
public class LocalEchoRequest implements PluginMessage {
	private final boolean echo;

	public LocalEchoRequest(boolean echo) {
		this.echo = echo;
	}

	@Override
	public Object firePluginMessage(PluginListener pl) {
		if (pl instanceof LocalEchoListener)
			((LocalEchoListener) pl).setLocalEcho(echo);
		return null;
	}
}
