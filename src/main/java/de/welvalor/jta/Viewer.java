/*
 * Builds and runs a frame-hosted terminal viewer. start() runs process() on a new thread.
 * process() merges the bundled defaults, the caller's parameters and stored user preferences into
 * options, picks the plugin list from the socket protocol, and lets Common build the plugins whose
 * menus and components fill the JFrame. Plugin events flow back through registered listeners to
 * the optional ViewerCallback, while sendCommand, changeParameters and notifyOSDRect send
 * broadcasts to the plugins. initialize should run before start, and stop relies on process having
 * already created pluginLoader and frame.
 */
package de.welvalor.jta;

import aten.Setting.VSData;
import aten.Setting.AppletBridge;
import aten.Setting.VideoViewController;

import de.welvalor.jta.event.CallbackListener;
import de.welvalor.jta.event.CommandRequest;
import de.welvalor.jta.event.ConfigurationRequest;
import de.welvalor.jta.event.FocusStatusListener;
import de.welvalor.jta.event.OnlineStatusListener;
import de.welvalor.jta.event.ReturnFocusRequest;
import de.welvalor.jta.event.SocketRequest;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class Viewer implements AppletBridge, VideoViewController {

	private static final int debug = 0;
	private JFrame frame;
	private Thread thread;
	ViewerCallback callback;

	Common pluginLoader;

	private Properties params;

	private Properties options = new Properties();

	private String frameTitle = null;

	String host;
	private String port;

	private String preuser;
	private String prepassword;

	/**
	 * Static, so it is shared by every Viewer in the JVM; the focus listener sets it and the Copy
	 * and Paste menu items read it.
	 */
	static Plugin focussedPlugin;
	/**
	 * Set in process to the system clipboard, or to a private Clipboard when the toolkit throws.
	 */
	static Clipboard clipboard;

	
	public Viewer() {
	}


	/**
	 * Return the internal JFrame object for use with e.g. menu options.
	 */
	public JFrame getRootFrame() {
		return frame;
	}

	/**
	 * Returns at once; process runs on a plain background thread, not the Swing event thread.
	 */
	public void start() {
		/*
		 * run process() on its own thread so start() does not block.
		 */
		thread = new Thread(new Runnable() {
			@Override
			@SuppressWarnings("synthetic-access")
			public void run() {
				process();
			}
		});
		thread.start();
	}

	public void stop() {
		disconnect();
		frame.dispose();
	}

	public void initialize(Properties params) {
		initialize(null, params);
	}
	
	/**
	 * Sets the default prompt strings that parameterAtenLogin may replace for Telnet. cb may be
	 * null, and every use of callback checks for that.
	 */
	public void initialize(ViewerCallback cb, Properties params) {
		preuser = "ogin:";
		prepassword = "assword:";
		this.callback = cb;
		this.params = params;
	}

	@SuppressWarnings("boxing")
	final void process() {
		try {
			// Defaults are loaded first so the following parameterOverride can replace any of
			// them.
			options.load(Viewer.class
					.getResourceAsStream("/de/welvalor/jta/default.conf"));
		} catch (IOException ioe) {
		}

		// Let the given parameters override the defaults
		parameterOverride(params, options);

		// Read stored values from the user preferences for the keys listed in Registry.list
		String registryPlugin;
		// Registry.list names a resource whose keys are option names and whose values are
		// preference keys. A dotted option such as Terminal.font is read from node
		// Registry.root/terminal, and an undotted one from the root node. A stored value replaces
		// the option.
		if ((registryPlugin = options.getProperty("Registry.list")) != null) {
			String registryRoot = options.getProperty("Registry.root");
			if ((registryRoot != null) && !registryRoot.isEmpty()) {
				Preferences node = null;
				try {
					node = Preferences.userRoot().node(registryRoot);
					Properties props = new Properties();
					String prefix = "";
					props.load(Viewer.class.getResourceAsStream(registryPlugin));
					for (Enumeration<?> global = props.keys(); global.hasMoreElements();) {
						String globalKey = (String)global.nextElement();
						String localKey = props.getProperty(globalKey);
						if ((localKey == null) || localKey.isEmpty())
							continue;
						// Only the copy used for the node name is lowercased; globalKey keeps its
						// case when written to options.
						String[] section = globalKey.toLowerCase().split("\\.", 2);
						if (section.length == 1) {
							// node not used
							if (!prefix.isEmpty()) {
								prefix = "";
								node = Preferences.userRoot().node(registryRoot);
							}
						} else if (section.length > 1) {
							// The node is reopened only when the prefix changes from the previous
							// key.
							if (!prefix.equals(section[0])) {
								// new node used
								prefix = section[0];
								node = Preferences.userRoot().node(registryRoot + "/" + prefix);
							}
						}
						if (node == null)
							continue;
						String value = node.get(localKey, null);
						if (value != null)
							options.put(globalKey, value);
					}
				} catch (Exception e) {
				}
			}
		}
		// Applied a second time so explicit parameters win over values stored in preferences.
		parameterOverride(params, options);
		// Runs after all merging, so the plugin list is derived from the final Socket.* values.
		parameterAtenLogin(options);

		frameTitle = options.getProperty("Applet.detach.title");
		if (frameTitle == null)
			frameTitle = "Aten Viewer";
		frame = new JFrame(frameTitle);
		try {
			clipboard = frame.getContentPane().getToolkit()
					.getSystemClipboard();
		} catch (Exception e) {
			clipboard = new Clipboard("de.welvalor.jta.Main");
		}

		// Create common object for container and menu bars, components and agents 
		pluginLoader = new Common(options);

		// Boolean.valueOf gives false for null or any text other than "true" in any case, so the
		// menu bar is built only on an explicit true.
		if (Boolean.valueOf(options.getProperty("Applet.detach.menuBar"))) {
			JMenuBar bar = new JMenuBar();
			// Constructed edit menu
			JMenu edit;
			bar.add(edit = new JMenu("Edit"));
			JMenuItem item;
			edit.add(item = new JMenuItem("Copy"));
			// Invokes focused plugin to copy selection to clipboard
			item.addActionListener(new ActionListener() {
				@Override
				@SuppressWarnings("synthetic-access")
				public void actionPerformed(ActionEvent e) {
					if (focussedPlugin instanceof
							VisualTransferPlugin) {
						((VisualTransferPlugin)focussedPlugin)
								.copy(clipboard);
					}
				}
			});
			edit.add(item = new JMenuItem("Paste"));
			item.addActionListener(new ActionListener() {
				@Override
				@SuppressWarnings("synthetic-access")
				public void actionPerformed(ActionEvent e) {
					if (focussedPlugin instanceof
							VisualTransferPlugin) {
						((VisualTransferPlugin)focussedPlugin)
								.paste(clipboard);
					}
				}
			});
			// Add the plugin menus to the menu bar
			Map<String, JMenu> menus = pluginLoader.getMenus();
			// Plugin menus follow the Edit menu in the map's iteration order.
			for (String name : menus.keySet()) {
				bar.add(menus.get(name));
			}
			frame.setJMenuBar(bar);
		}
		frame.getContentPane().setLayout(new BorderLayout());
		Map<String, Component> components = pluginLoader.getComponents();
		for (String name : components.keySet()) {
			Component comp = components.get(name);
			// The value is used as the BorderLayout constraint; a component with no layout.<name>
			// entry is never added.
			String where = options.getProperty("layout." + name);
			if (where != null) {
				frame.getContentPane().add(where, comp);
			}
		}
		// Listeners are registered before any connection broadcast, so online and offline events
		// from the first connect reach the callback.
		pluginLoader.registerPluginListener(new OnlineStatusListener() {
			@Override
			@SuppressWarnings("synthetic-access")
			public void online() {
				if (callback != null) {
					callback.invoke(ViewerCallback.CONNECT_ONLINE);
				}
			}

			@Override
			@SuppressWarnings("synthetic-access")
			public void offline() {
				if (callback != null) {
					callback.invoke(ViewerCallback.CONNECT_OFFLINE);
				}
			}
		});
		pluginLoader.registerPluginListener(new FocusStatusListener() {
			@Override
			public void pluginGainedFocus(Plugin plugin) {
				focussedPlugin = plugin;
			}

			@Override
			public void pluginLostFocus(Plugin plugin) {
			}
		});
		// Forward plugin callbacks to the viewer callback
		pluginLoader.registerPluginListener(new CallbackListener() {
			@Override
			@SuppressWarnings("synthetic-access")
			public void callback(String request, Object parameter) {
				// Each request code maps to one callback method, and the parameter must have the
				// type cast here: byte[], Integer, Integer, then int[].
				if (request.equals("CALL0A01001")) {
					byte[] bytes = (byte[])parameter;
					if (callback != null) {
						callback.macroRecord(bytes);
					}
				} else if (request.equals("CALL0A01002")) {
					int result = (Integer)parameter;
					if (callback != null) {
						callback.setStatus(ViewerCallback.STATUS_TYPE_BROADCAST, result);
					}
				} else if (request.equals("CALL0A01003")) {
					int result = (Integer)parameter;
					if (callback != null) {
						callback.setStatus(ViewerCallback.STATUS_TYPE_VIEWONLY, result);
					}
				} else if (request.equals("CALL0A01004")) {
					int[] serverParams = (int[])parameter;
					if (callback != null) {
						// Passes the host field, which is assigned further down before the connect
						// broadcast.
						callback.startAgent(host, serverParams);
					}
				}
			}

		});

		// Window handling, sizing, showing and connecting happen only when this option is true;
		// otherwise the frame is built but never shown or connected.
		if (Boolean.valueOf(options.getProperty("Applet.detach.immediately"))) {
			frame.addWindowListener(new WindowAdapter() {
				@Override
				@SuppressWarnings("synthetic-access")
				public void windowClosing(WindowEvent e) {
					// A SocketRequest with no arguments is the same disconnect request that
					// disconnect() sends.
					pluginLoader.broadcast(new SocketRequest());
					if (callback != null) {
						callback.invoke(ViewerCallback.FRAME_CLOSE);
					}
				}
			});
			if (Boolean.valueOf(options.getProperty("Applet.detach.fullscreen"))) {
				frame.setSize(frame.getContentPane().getToolkit()
						.getScreenSize());
			} else {
				frame.pack();
			}
			frame.setVisible(Boolean.valueOf(options
					.getProperty("Applet.detach.visible")).booleanValue());

			// These locals shadow the fields and are copied into them so getHost, getPort and the
			// startAgent callback see the configured values.
			String host = options.getProperty("Socket.host");
			String port = options.getProperty("Socket.port");
			this.host = host;
			this.port = port;
			if (callback != null) {
				callback.invoke(ViewerCallback.FRAME_START);
			}
			// Connects only when a host is set, and Socket.port must then parse as an int.
			if ((host != null) && (host.length() > 0)) {
				pluginLoader.broadcast(new SocketRequest(host, Integer.parseInt(port)));
			}
			pluginLoader.broadcast(new ReturnFocusRequest());
		}
	}

	/**
	 * Pipe out event to every plugin
	 */
	private void disconnect() {
		pluginLoader.broadcast(new de.welvalor.jta.event.SocketRequest());
	}

	/**
	 * Copy every non-null parameter of source into target.
	 */
	private void parameterOverride(Properties source, Properties target) {
		// Each key in source replaces any entry of the same key in target.
		for (Enumeration<?> parameter = source.keys(); parameter
				.hasMoreElements();) {
			String key = (String)parameter.nextElement();
			String value = source.getProperty(key);
			if (value != null) {
				target.put(key, value);
			}
		}
	}

	/**
	 * Fill out default properties using applet parameters
	 * 
	 * @param params Properties with real parameters
	 */
	private void parameterAtenLogin(Properties params) {
		String status = "";
		String statusBar = params.getProperty("Applet.detach.statusBar");
		// Unlike the Boolean.valueOf checks, this comparison is case-sensitive, so only "true"
		// adds the Status plugin at the front of the list.
		if ((statusBar != null) && statusBar.equals("true")) {
			status = "Status,";
		}
		String protocol = params.getProperty("Socket.protocol");
		// A missing protocol is handled as SSH2. A protocol matching no branch leaves plugins as
		// set by defaults or parameters.
		if ((protocol == null) ||
				protocol.equalsIgnoreCase("SSH2") ||
				protocol.equalsIgnoreCase("SSH")
		) {
			params.put("plugins", status + "SSH2,Terminal");
			String user = params.getProperty("Socket.user");
			// The password is copied only when a user is also given.
			if ((user != null) && !user.isEmpty()) {
				params.put("SSH.user", user);
				String password = params.getProperty("Socket.password");
				if ((password != null) && !password.isEmpty())
					params.put("SSH.password", password);
			}
		} else if (protocol.equalsIgnoreCase("Telnet")) {
			String user1 = params.getProperty("Socket.preuser");
			if ((user1 != null) && !user1.isEmpty())
				preuser = user1;
			String password1 = params.getProperty("Socket.prepassword");
			if ((password1 != null) && !password1.isEmpty())
				prepassword = password1;
			String user2 = params.getProperty("Socket.user");
			if ((user2 != null) && !user2.isEmpty()) {
				params.put("plugins", status + "Socket,Telnet,Script,Terminal");
				// Builds a prompt|reply script for logging in. With user admin and password pw it
				// becomes the preuser prompt, then admin, then the prepassword prompt, then pw,
				// each followed by |.
				String remark = preuser + "|" + user2 + "|";
				String password2 = "Socket.password";
				String secret = params.getProperty(password2);
				if ((secret != null) && !secret.isEmpty()) {
					params.put(password2, secret);
					remark += prepassword + "|" + secret + "|";
				}
				params.put("Script.script", remark);
			} else {
				// Without a user, no Script plugin is loaded, so no automatic login takes place.
				params.put("plugins", status + "Socket,Telnet,Terminal");
			}
		} else if (protocol.equalsIgnoreCase("DTelnet")) {
			// DTelnet always loads the plain Telnet chain with no login script.
			params.put("plugins", status + "Socket,Telnet,Terminal");
		} else if (protocol.equalsIgnoreCase("SSH1")) {
			// SSH1 goes through the Socket and SSH plugins and maps the user and password the same
			// way SSH2 does.
			params.put("plugins", status + "Socket,SSH,Terminal");
			String user3 = params.getProperty("Socket.user");
			if ((user3 != null) && !user3.isEmpty()) {
				params.put("SSH.user", user3);
				String password3 = params.getProperty("Socket.password");
				if ((password3 != null) && !password3.isEmpty())
					params.put("SSH.password", password3);
			}
		}
	}

	public String getHost() {
		return host;
	}

	public String getPort() {
		return port;
	}

	/**
	 * The video-related bridge methods below have empty bodies in this viewer.
	 */
	@Override
	public void updateVideoSetting(VSData setting) {
	}

	@Override
	public void applyVideoSettings(VSData setting) {
	}

	@Override
	public void setMenuItems(Vector keys) {
	}

	/**
	 * The new parameters are broadcast to the plugins at once. options is not rebuilt, but a later
	 * process run would merge these params.
	 */
	@Override
	public void changeParameters(Properties params) {
		this.params = params;
		if (pluginLoader != null) {
			pluginLoader.broadcast(
					new ConfigurationRequest(new PluginConfig(this.params)));
		}
	}

	@Override
	public void setGrayVideoMode(boolean gray) {
	}

	@Override
	public void sendCommand(String command, Object obj) {
		// Commands that arrive before process has created pluginLoader are dropped.
		if (command == null || pluginLoader == null) {
			return;
		}
		// Fixed menu names map to request codes. An unlisted name is dropped unless it already
		// starts with CMD0A, in which case it is forwarded unchanged.
		if (command.equals("Send Break")) {
			pluginLoader.broadcast(new CommandRequest("CMD0A01001", obj));
		} else if (command.equals("Copy")) {
			pluginLoader.broadcast(new CommandRequest("CMD0A01002", obj));
		} else if (command.equals("Copy All")) {
			pluginLoader.broadcast(new CommandRequest("CMD0A01003", obj));
		} else if (command.equals("Paste")) {
			pluginLoader.broadcast(new CommandRequest("CMD0A01004", obj));
		} else if (command.equals("Broadcast on")) {
			pluginLoader.broadcast(new CommandRequest("CMD0A01005", obj));
		} else if (command.equals("Broadcast off")) {
			pluginLoader.broadcast(new CommandRequest("CMD0A01006", obj));
		} else if (command.equals("Reset Terminal")) {
			pluginLoader.broadcast(new CommandRequest("CMD0A01007", obj));
		} else if (command.equals("Adjust Width")) {
			pluginLoader.broadcast(new CommandRequest("CMD0A01010", obj));
		} else if (command.equals("Encode Dialog")) {
			pluginLoader.broadcast(new CommandRequest("CMD0A01011", obj));
		} else if (command.equals("Clear")) {
			pluginLoader.broadcast(new CommandRequest("CMD0A01008", obj));
		} else if (command.equals("Import")) {
			pluginLoader.broadcast(new CommandRequest("CMD0A01009", obj));
		} else if (command.equals("Send Macro")) {
			pluginLoader.broadcast(new CommandRequest("CMD0A01012", obj));
		} else if (command.startsWith("CMD0A")) {
			pluginLoader.broadcast(new CommandRequest(command, obj));
		}
	}

	@Override
	public Properties getInitParameters() {
		Properties results = new Properties();
		// Only these keys are returned, and a key absent from options is left out rather than
		// mapped to an empty value.
		String terminal[] = { "Terminal.foreground",
				"Terminal.background", "Terminal.cursor.foreground",
				"Terminal.cursor.background",
				"Terminal.size", "Terminal.font", "Terminal.fontStyle",
				"Terminal.fontSize", "Terminal.buffer", "Terminal.localecho",
				"Terminal.key.lf", "Terminal.key.backspace",
				"Logfile.filename"
		};
		for (String key : terminal) {
			String property = options.getProperty(key);
			if (property != null) {
				results.put(key, property);
			}
		}
		return results;
	}

	@Override
	public void notifyOSDRect(Rectangle rect) {
		Properties results = new Properties();
		// For a rectangle at x 10, y 20 with width 300 and height 40, the value is
		// "[10,20,300,40]".
		results.put("Terminal.osdarea", "[" + rect.x + "," + rect.y + "," +
				rect.width + "," + rect.height + ']');
		if (pluginLoader != null) {
			pluginLoader.broadcast(
					new ConfigurationRequest(new PluginConfig(results)));
		}
	}

	/**
	 * Always returns 0.
	 */
	@Override
	public int requestFitSizeZoom(int width, int height) {
		return 0;
	}

	/**
	 * Returns null here; getRootFrame is the accessor that returns the viewer's frame.
	 */
	@Override
	public JFrame getTopFrame() {
		return null;
	}

	@Override
	public void setOwnerWindow(Window window) {
	}
}
