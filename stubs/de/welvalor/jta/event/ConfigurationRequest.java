// Stand-in for the terminal library's event type of this name (the library is not served);
// written from the calls in de.welvalor.jta.Viewer, plugin/SSH2 and the stand-in plug-ins.
package de.welvalor.jta.event;

import de.welvalor.jta.PluginConfig;
import de.welvalor.jta.PluginListener;
import de.welvalor.jta.PluginMessage;

/** Hands a configuration to every plug-in. */
public class ConfigurationRequest implements PluginMessage {
	private final PluginConfig config;

	public ConfigurationRequest(PluginConfig config) {
		this.config = config;
	}

	@Override
	public Object firePluginMessage(PluginListener pl) {
		if (pl instanceof ConfigurationListener)
			((ConfigurationListener) pl).setConfiguration(config);
		return null;
	}
}
