// Stand-in for the terminal library's type of this name (the library is not served); only the
// members that de.welvalor.jta.Viewer, plugin/SSH2 and the stand-in plug-ins call.
package de.welvalor.jta;

/** The bus the plug-ins talk over. */
public interface PluginBus {
	void registerPluginListener(PluginListener listener);

	/** Hands the message to every listener; returns the first non-null answer. */
	Object broadcast(PluginMessage message);
}
