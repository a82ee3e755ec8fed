// Stand-in for the terminal library's event type of this name (the library is not served);
// written from the calls in de.welvalor.jta.Viewer, plugin/SSH2 and the stand-in plug-ins.
package de.welvalor.jta.event;

import de.welvalor.jta.Plugin;
import de.welvalor.jta.PluginListener;

/** Told which visual plug-in gained or lost the keyboard focus. */
public interface FocusStatusListener extends PluginListener {
	void pluginGainedFocus(Plugin plugin);

	void pluginLostFocus(Plugin plugin);
}
