// Stand-in for a web browser's Java plug-in (see the class comment below).
package standin;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import netscape.javascript.JSObject;

/**
 * Stand-in for a web browser's Java plug-in, which no machine here has. It does the browser's
 * part for one applet and no more: it creates the applet class named first on its command line,
 * hands it the "name=value" parameters that follow through an AppletStub and AppletContext,
 * shows it in a window and runs init and start on the applet's own thread, as a browser does;
 * closing the window runs stop and destroy. The page the applet sits on is "applet.html" in the
 * current folder (set -Dapplet.page=URL for another); showDocument prints the address and opens
 * it in a window of its own, unless it replaces the page ("_self"). The page's JavaScript side
 * (netscape.javascript: window.document.location.href and function calls) prints each call; on
 * this JDK that needs the plug-in's JSObject in stubs/netscape, so such applets run with
 * "java --limit-modules java.se".
 *
 *   java -cp CLASSPATH standin.AppletHost alvodor.ClientApplet host=127.0.0.1 port=5900 ...
 */
public class AppletHost implements AppletStub, AppletContext {
	final Applet applet;
	final Map<String, String> parameters = new HashMap<String, String>();
	final URL page;
	JFrame frame;
	boolean active;
	/** The page's function calls and the documents shown, in order, as printed. */
	public final List<String> pageCalls = Collections.synchronizedList(new ArrayList<String>());
	static final Map<Applet, AppletHost> hosts = Collections.synchronizedMap(new HashMap<Applet, AppletHost>());

	public static void main(String[] args) throws Exception {
		start(args);
	}

	/** Shows the applet and starts it on its own thread; returns the host. */
	public static AppletHost start(String[] args) throws Exception {
		AppletHost host = new AppletHost((Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance());
		for (int i = 1; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			host.parameters.put(args[i].substring(0, eq).toLowerCase(), args[i].substring(eq + 1));
		}
		SwingUtilities.invokeAndWait(host::show);
		Thread thread = new Thread(() -> {
			host.applet.init();
			host.active = true;
			host.applet.start();
		}, "applet-" + args[0]);
		thread.start();
		return host;
	}

	AppletHost(Applet applet) throws MalformedURLException {
		this.applet = applet;
		String address = System.getProperty("applet.page");
		page = address != null ? new URL(address) : new File("applet.html").getAbsoluteFile().toURI().toURL();
		applet.setStub(this);
		hosts.put(applet, this);
	}

	void show() {
		frame = new JFrame(applet.getClass().getName());
		frame.getContentPane().add(applet, BorderLayout.CENTER);
		frame.setSize(parameters.containsKey("width") ? Integer.parseInt(parameters.get("width")) : 800,
				parameters.containsKey("height") ? Integer.parseInt(parameters.get("height")) : 600);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				active = false;
				applet.stop();
				applet.destroy();
				System.exit(0);
			}
		});
		frame.setVisible(true);
	}

	// AppletStub

	public boolean isActive() {
		return active;
	}

	public URL getDocumentBase() {
		return page;
	}

	public URL getCodeBase() {
		return applet.getClass().getProtectionDomain().getCodeSource().getLocation();
	}

	public String getParameter(String name) {
		return parameters.get(name.toLowerCase());
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
		applet.setSize(width, height);
	}

	// AppletContext

	public AudioClip getAudioClip(URL url) {
		return Applet.newAudioClip(url);
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name) {
		return null;
	}

	public Enumeration<Applet> getApplets() {
		return Collections.enumeration(Collections.singletonList(applet));
	}

	public void showDocument(URL url) {
		showDocument(url, "_self");
	}

	public void showDocument(URL url, String target) {
		pageCalls.add("showDocument " + url + " " + target);
		System.out.println("page: showDocument " + url + " in " + target);
		if ("_self".equals(target)) {
			return;
		}
		SwingUtilities.invokeLater(() -> {
			JEditorPane pane = new JEditorPane();
			pane.setEditable(false);
			try {
				pane.setPage(url);
			} catch (IOException e) {
				pane.setText("Not found: " + url);
			}
			JFrame window = new JFrame(target);
			window.getContentPane().add(new JScrollPane(pane));
			window.setSize(600, 500);
			window.setVisible(true);
		});
	}

	public void showStatus(String status) {
		System.out.println("page: status " + status);
	}

	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator<String> getStreamKeys() {
		return Collections.<String>emptyList().iterator();
	}

	/** The page's window object, as netscape.javascript.JSObject.getWindow hands it to the applet. */
	public static JSObject windowOf(Applet applet) {
		return hosts.get(applet).new PageObject("window");
	}

	/** A JavaScript object of the page: window, document or location. */
	class PageObject extends JSObject {
		final String name;

		PageObject(String name) {
			this.name = name;
		}

		public Object getMember(String member) {
			return "href".equals(member) ? page.toString() : new PageObject(member);
		}

		public Object call(String function, Object... args) {
			String call = function + (args == null ? "()" : java.util.Arrays.toString(args));
			pageCalls.add(call);
			System.out.println("page: " + name + "." + call);
			return null;
		}
	}
}
