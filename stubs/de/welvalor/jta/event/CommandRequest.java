// Stand-in for the terminal library's event type of this name (the library is not served);
// written from the calls in de.welvalor.jta.Viewer, plugin/SSH2 and the stand-in plug-ins.
package de.welvalor.jta.event;

import de.welvalor.jta.PluginListener;
import de.welvalor.jta.PluginMessage;

/** A viewer command for the plug-ins. */
public class CommandRequest implements PluginMessage {
	private final String command;
	private final Object value;

	public CommandRequest(String command, Object value) {
		this.command = command;
		this.value = value;
	}

	@Override
	public Object firePluginMessage(PluginListener pl) {
		if (pl instanceof CommandListener)
			((CommandListener) pl).sendCommand(command, value);
		return null;
	}
}
