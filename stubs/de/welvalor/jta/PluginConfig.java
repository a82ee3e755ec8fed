// Stand-in for the terminal library's type of this name (the library is not served); only the
// members that de.welvalor.jta.Viewer, plugin/SSH2 and the stand-in plug-ins call.
package de.welvalor.jta;

import java.util.Properties;

/** The configuration handed to the plug-ins. */
public class PluginConfig {
	private final Properties properties;

	public PluginConfig(Properties properties) {
		this.properties = properties;
	}

	public String getProperty(String key) {
		return properties.getProperty(key);
	}

	/** "plugin.key", or "plugin(id).key" for a plug-in loaded under an id. */
	public String getProperty(String plugin, String id, String key) {
		return properties.getProperty(plugin + (id == null ? "" : "(" + id + ")") + "." + key);
	}
}
