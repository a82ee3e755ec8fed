// Stand-in for the browser plug-in's netscape.javascript.JSObject: the JDK here keeps the class
// without getWindow, so the build and the applet runs leave its module out (--limit-modules
// java.se) and take this one. Only the members the project calls; the page is the applet host's.
package netscape.javascript;

import java.applet.Applet;

public abstract class JSObject {
	protected JSObject() {
	}

	public abstract Object call(String function, Object... args);

	public abstract Object getMember(String name);

	/** The window of the page that holds the applet, from the applet host that shows it. */
	public static JSObject getWindow(Applet applet) {
		return standin.AppletHost.windowOf(applet);
	}
}
