// Stand-in for the terminal library's event type of this name (the library is not served);
// written from the calls in de.welvalor.jta.Viewer, plugin/SSH2 and the stand-in plug-ins.
package de.welvalor.jta.event;

import de.welvalor.jta.PluginListener;

/** Receives the viewer commands (CMD0A01001..12). */
public interface CommandListener extends PluginListener {
	void sendCommand(String commandId, Object value);
}
