// Stand-in for the terminal library's type of this name (the library is not served); only the
// members that de.welvalor.jta.Viewer, plugin/SSH2 and the stand-in plug-ins call.
package de.welvalor.jta;

import java.io.IOException;

/** A link of the data chain: it reads from its source and writes towards it. */
public interface FilterPlugin {
	void setFilterSource(FilterPlugin source);

	FilterPlugin getFilterSource();

	int read(byte[] buffer) throws IOException;

	void write(byte[] buffer) throws IOException;
}
