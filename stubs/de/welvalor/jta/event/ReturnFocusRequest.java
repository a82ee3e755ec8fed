// Stand-in for the terminal library's event type of this name (the library is not served);
// written from the calls in de.welvalor.jta.Viewer, plugin/SSH2 and the stand-in plug-ins.
package de.welvalor.jta.event;

import de.welvalor.jta.PluginListener;
import de.welvalor.jta.PluginMessage;

/** Asks the visual plug-in to take the keyboard focus. */
public class ReturnFocusRequest implements PluginMessage {
	@Override
	public Object firePluginMessage(PluginListener pl) {
		if (pl instanceof ReturnFocusListener)
			((ReturnFocusListener) pl).returnFocus();
		return null;
	}
}
