// Stand-in for the terminal library's event type of this name (the library is not served);
// written from the calls in de.welvalor.jta.Viewer, plugin/SSH2 and the stand-in plug-ins.
package de.welvalor.jta.event;

import de.welvalor.jta.PluginListener;
import de.welvalor.jta.PluginMessage;

/** The connection went online (true) or offline (false). */
public class OnlineStatus implements PluginMessage {
	private final boolean online;

	public OnlineStatus(boolean online) {
		this.online = online;
	}

	@Override
	public Object firePluginMessage(PluginListener pl) {
		if (pl instanceof OnlineStatusListener) {
			if (online)
				((OnlineStatusListener) pl).online();
			else
				((OnlineStatusListener) pl).offline();
		}
		return null;
	}
}
