// Stand-in for the terminal library's event type of this name (the library is not served);
// written from the calls in de.welvalor.jta.Viewer, plugin/SSH2 and the stand-in plug-ins.
package de.welvalor.jta.event;

import de.welvalor.jta.PluginConfig;
import de.welvalor.jta.PluginListener;

/** Receives configuration, at start and on each Viewer.changeParameters. */
public interface ConfigurationListener extends PluginListener {
	void setConfiguration(PluginConfig config);
}
