// Stand-in for the terminal library's event type of this name (the library is not served);
// written from the calls in de.welvalor.jta.Viewer, plugin/SSH2 and the stand-in plug-ins.
package de.welvalor.jta.event;

import de.welvalor.jta.PluginListener;

/** Told when the connection goes online or offline. */
public interface OnlineStatusListener extends PluginListener {
	void online();

	void offline();
}
