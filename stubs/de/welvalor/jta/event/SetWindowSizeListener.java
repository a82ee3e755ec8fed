// Stand-in for the terminal library's event type of this name (the library is not served);
// written from the calls in de.welvalor.jta.Viewer, plugin/SSH2 and the stand-in plug-ins.
package de.welvalor.jta.event;

import de.welvalor.jta.PluginListener;

/** Told the terminal's size in lines and columns, to pass on to the remote side. */
public interface SetWindowSizeListener extends PluginListener {
	void setWindowSize(int lines, int columns);
}
