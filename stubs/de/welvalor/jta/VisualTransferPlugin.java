// Stand-in for the terminal library's type of this name (the library is not served); only the
// members that de.welvalor.jta.Viewer, plugin/SSH2 and the stand-in plug-ins call.
package de.welvalor.jta;

import java.awt.datatransfer.Clipboard;

/** A visual plug-in that can copy its selection and paste text. */
public interface VisualTransferPlugin extends VisualPlugin {
	void copy(Clipboard clipboard);

	void paste(Clipboard clipboard);
}
