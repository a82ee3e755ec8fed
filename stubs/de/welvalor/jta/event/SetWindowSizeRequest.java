// Stand-in for the terminal library's event type of this name (the library is not served);
// written from the calls in de.welvalor.jta.Viewer, plugin/SSH2 and the stand-in plug-ins.
package de.welvalor.jta.event;

import de.welvalor.jta.PluginListener;
import de.welvalor.jta.PluginMessage;

/** The terminal telling its size in lines and columns. */
public class SetWindowSizeRequest implements PluginMessage {
	private final int lines;
	private final int columns;

	public SetWindowSizeRequest(int lines, int columns) {
		this.lines = lines;
		this.columns = columns;
	}

	@Override
	public Object firePluginMessage(PluginListener pl) {
		if (pl instanceof SetWindowSizeListener)
			((SetWindowSizeListener) pl).setWindowSize(lines, columns);
		return null;
	}
}
