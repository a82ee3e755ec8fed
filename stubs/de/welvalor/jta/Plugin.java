// Stand-in for the terminal library's type of this name (the library is not served); only the
// members that de.welvalor.jta.Viewer, plugin/SSH2 and the stand-in plug-ins call.
package de.welvalor.jta;

/** Base of the plug-ins: each one knows its bus and its id (null when the configuration names none). */
public class Plugin {
	protected PluginBus bus;
	protected String id;

	public Plugin(PluginBus bus, String id) {
		this.bus = bus;
		this.id = id;
	}
}
