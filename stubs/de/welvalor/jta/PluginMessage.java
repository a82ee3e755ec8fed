// Stand-in for the terminal library's type of this name (the library is not served); only the
// members that de.welvalor.jta.Viewer, plugin/SSH2 and the stand-in plug-ins call.
package de.welvalor.jta;

/** A message on the plug-in bus; it calls the listeners of its own kind. */
public interface PluginMessage {
	Object firePluginMessage(PluginListener pl);
}
