// Stand-in for the terminal library's type of this name (the library is not served); only the
// members that de.welvalor.jta.Viewer, plugin/SSH2 and the stand-in plug-ins call.
package de.welvalor.jta;

import javax.swing.JComponent;
import javax.swing.JMenu;

/** A plug-in with a component and a menu (either may be null). */
public interface VisualPlugin {
	JComponent getPluginVisual();

	JMenu getPluginMenu();
}
