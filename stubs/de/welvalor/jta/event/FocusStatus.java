// Stand-in for the terminal library's event type of this name (the library is not served);
// written from the calls in de.welvalor.jta.Viewer, plugin/SSH2 and the stand-in plug-ins.
package de.welvalor.jta.event;

import de.welvalor.jta.Plugin;
import de.welvalor.jta.PluginListener;
import de.welvalor.jta.PluginMessage;

/** A visual plug-in telling that it gained or lost the keyboard focus. */
public class FocusStatus implements PluginMessage {
	private final Plugin plugin;
	private final boolean gained;

	public FocusStatus(Plugin plugin, boolean gained) {
		this.plugin = plugin;
		this.gained = gained;
	}

	@Override
	public Object firePluginMessage(PluginListener pl) {
		if (pl instanceof FocusStatusListener) {
			if (gained)
				((FocusStatusListener) pl).pluginGainedFocus(plugin);
			else
				((FocusStatusListener) pl).pluginLostFocus(plugin);
		}
		return null;
	}
}
