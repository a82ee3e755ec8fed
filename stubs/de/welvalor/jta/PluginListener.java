// Stand-in for the terminal library's type of this name (the library is not served); only the
// members that de.welvalor.jta.Viewer, plugin/SSH2 and the stand-in plug-ins call.
package de.welvalor.jta;

/** Marker of everything that can listen on the plug-in bus. */
public interface PluginListener {
}
