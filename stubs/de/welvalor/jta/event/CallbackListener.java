// Stand-in for the terminal library's event type of this name (the library is not served);
// written from the calls in de.welvalor.jta.Viewer, plugin/SSH2 and the stand-in plug-ins.
package de.welvalor.jta.event;

import de.welvalor.jta.PluginListener;

/** Receives the callbacks (CALL0A01001..4) that a plug-in raises for the viewer. */
public interface CallbackListener extends PluginListener {
	void callback(String request, Object parameter);
}
