/*
 * Connects the terminal to a remote shell over SSH-2 through JSch. A configuration listener fills
 * in the login data, host, port and proxy settings, and a socket listener's connect event calls
 * connect(). connect() builds a session from those values, opens a "shell" channel, sets auth and
 * broadcasts online; disconnect() undoes all of this and broadcasts offline. read() and write()
 * move terminal bytes over the channel streams and are gated by the shared auth flag: read() polls
 * until it is true, and write() drops bytes while it is false. The menu dialogs edit the proxy,
 * X11 and port-forwarding settings.
 */
package de.welvalor.jta.plugin;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.ProxyHTTP;
import com.jcraft.jsch.ProxySOCKS5;
import com.jcraft.jsch.RequestBreak;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UIKeyboardInteractive;
import com.jcraft.jsch.UserInfo;

import de.welvalor.jta.FilterPlugin;
import de.welvalor.jta.Plugin;
import de.welvalor.jta.PluginBus;
import de.welvalor.jta.PluginConfig;
import de.welvalor.jta.VisualPlugin;
import de.welvalor.jta.event.CommandListener;
import de.welvalor.jta.event.ConfigurationListener;
import de.welvalor.jta.event.OnlineStatus;
import de.welvalor.jta.event.OnlineStatusListener;
import de.welvalor.jta.event.SetWindowSizeListener;
import de.welvalor.jta.event.SocketListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * The SSH-2 plugin encapsulates the JSch package which allows ssh2
 * connections to a server. The user can authenticate using username
 * and password or using public/private key pairs.
 *
 */
public class SSH2 extends Plugin implements FilterPlugin, VisualPlugin {

	/*
	 * Menu texts.
	 */
	private final static String MENU = "JSch";

	/**
	 * Labels for the items built by getPluginMenuFull; each opens an input dialog.
	 */
	private final static String MENU_HTTP_PROXY = "Http Proxy ...";

	private final static String MENU_SOCKS_PROXY = "Socks Proxy ...";

	private final static String MENU_X11 = "X11 ...";

	private final static String MENU_LOCAL_PORT = "Local Port ...";

	private final static String MENU_REMOTE_PORT = "Remote Port ...";

	/**
	 * The JSch instance which manages the connection.
	 */
	private final static JSch jSch_ = new JSch();

	/**
	 * Proxy and X11 forwarding options.
	 */

	private String proxyHttpHost_ = null;

	/**
	 * Only used while proxyHttpHost_ is non-null; setProxyHttp turns port 0 into 3128.
	 */
	private int proxyHttpPort_;

	private String proxySOCKS5Host_ = null;

	private int proxySOCKS5Port_;

	/**
	 * A null host means X11 forwarding is off; connect() checks it through isXForwarding().
	 */
	private String xHost_ = null;

	private int xPort_;

	/**
	 * The source for this filter.
	 */
	protected FilterPlugin source;

	/**
	 * The SSH session.
	 */
	protected Session session;

	/**
	 * The terminal channel.
	 */
	Channel channel;

	/**
	 * Set by connect() from the shell channel. read() takes terminal input from it and write()
	 * sends keystrokes through out_, until disconnect() closes both.
	 */
	private InputStream in_;

	private OutputStream out_;

	/**
	 * Host and port to connect to.
	 */
	String host_;

	/**
	 * Stays 0 until configuration or a connect event sets it; the configuration listener maps
	 * non-positive values to 22.
	 */
	int port_;

  //----------------
  // try default atenConnect
  int atenConType=0;
  /**
   * Passed to ConnectStringProxy when atenConType is nonzero; null when no proxyString is
   * configured.
   */
  String atenConString=null;
  //----------------


	/**
	 * Did the authentication succeed?
	 */
	boolean auth = false;

	/**
	 * User Info.
	 */
	protected MyUserInfo myUserInfo = new MyUserInfo();

	/**
	 * Create the filter and register us with the plugin bus.
	 */
	public SSH2(final PluginBus bus, final String id) {
		// All listeners below close over this instance's fields, so they read and write the same
		// session, channel and auth state as connect() and disconnect().
		super(bus, id);

		/*
		 * Read user, password, passphrase, host, port and proxy settings
		 * from the configuration.
		 */
		bus.registerPluginListener(new ConfigurationListener() {
			// A property only overwrites the current value when it is present and not blank, so an
			// earlier setLogin or setPasswd survives a missing key.
			@Override
			public void setConfiguration(final PluginConfig config) {
				String item;
				if ((item = config.getProperty("SSH", id, "user")) != null && item.trim().length() > 0) {
					myUserInfo.setUser(item);
				}
				if ((item = config.getProperty("SSH", id, "password")) != null && item.trim().length() > 0) {
					myUserInfo.setPassword(item);
				}
				if ((item = config.getProperty("SSH", id, "passphrase")) != null && item.trim().length() > 0) {
					myUserInfo.setPassphrase(item);
				}

				// The host is stored trimmed; a later connect event replaces it with its
				// destination.
				if ((item = config.getProperty("Socket.host")) != null && item.trim().length() > 0) {
					host_ = new String(item.trim());
				}

				if ((item = config.getProperty("Socket.port")) != null && item.trim().length() > 0) {
					// A non-numeric port throws NumberFormatException out of the listener. A value
					// of "0" or "-5" parses but is then mapped to 22.
					port_ = new Integer(item.trim()).intValue();
					port_ = port_ > 0 ? port_ : 22;
				}

        //----------------
        // try default atenConnect
  			if ((item = config.getProperty("Socket", id, "proxytype")) != null && item != null) {
  	      // An unparseable proxytype leaves 0, which makes connect() skip the connect-string
  	      // proxy.
  	      atenConType = 0;
  	      try {
  	        atenConType = Integer.parseInt(item);
  	      } catch (NumberFormatException ne){
  	      }

          // Read only when proxytype is present, so the string alone has no effect.
          if ((item = config.getProperty("Socket", id, "proxyString")) != null) {
            atenConString = item;
          } else {
            atenConString = null;
          }
        }
        //----------------

        if ((item = config.getProperty("JSch.StrictHostKeyChecking")) != null
              && item.trim().length() > 0)
					JSch.setConfig("StrictHostKeyChecking", item);

				// When the registry root is set, the "server_host_key" preference under that node
				// replaces JSch's global host key list. JSch.setConfig is static, so this affects
				// every session in the JVM, not just this plugin.
				if ((item = config.getProperty("Registry", null, "root")) != null && !item.isEmpty()) {
					// The host key algorithms to offer, as stored under the registry root.
					String order = Preferences.userRoot().node(item).get("server_host_key", null);
					if (order != null)
						JSch.setConfig("server_host_key", order);
				}

			}
		});

		// The listener receives lines then columns, while setPtySize takes columns first; an 80x24
		// terminal becomes setPtySize(80, 24, 0, 0).
		bus.registerPluginListener(new SetWindowSizeListener() {
			/**
			 * Set the new window size.
			 */
			@Override
			public void setWindowSize(final int lines, final int ucolumns) {
				// Ignored until connect() has created the channel.
				if (channel == null) {
					return;
				}
				((ChannelShell) channel).setPtySize(ucolumns, lines, 0, 0);
			}
		});

		bus.registerPluginListener(new CommandListener() {
			/**
			 * Send command.
			 */
			@Override
			public void sendCommand(final String commandId, final Object value) {
				// Passes the current session and channel to RequestBreak.send; both are still null
				// before connect() has run.
				if (commandId.equals("CMD0A01001")) {
					RequestBreak.send(session, channel);
				}
			}
		});

		bus.registerPluginListener(new OnlineStatusListener() {

			@Override
			public void offline() {
			}

			@Override
			public void online() {
				// If some other plugin announces online before authentication has completed, this
				// plugin answers with offline.
				if (!auth) {
					bus.broadcast(new OnlineStatus(false));
				}
			}
		});

		bus.registerPluginListener(new SocketListener() {

			@Override
			public void connect(final String destination, final int port) {
				host_ = destination;
				// A non-positive port keeps the previous port_; for example, connect("host", 0)
				// reuses the configured or default port.
				port_ = port > 0 ? port : port_;

				/*
				 * SSH connect.
				 */
				if (myUserInfo != null && !auth) {
					SSH2.this.connect();
				}
			}

			@Override
			public void disconnect() {
				SSH2.this.disconnect();
			}
		});
	}

	/**
	 * Set our previous filter input source. Ignored by this plugin.
	 *
	 * @param source
	 *            previous filter to use as input.
	 */
	@Override
	public void setFilterSource(final FilterPlugin source) {
	}

	/**
	 * Return our input source.
	 *
	 * @return our input source.
	 */
	@Override
	public FilterPlugin getFilterSource() {
		return null;
	}

	/**
	 * Read the input and filter it. This method can only be called once on each
	 * filter plugin since it will chain the calls to read().
	 *
	 * @param buffer
	 *            byte array to fill with read bytes
	 * @return the number of bytes or &lt;0 if nothing was read and -1 if EOF. A
	 *         return value of 0 only indicates that the calling thread wants
	 *         more.
	 */
	@Override
	public int read(final byte[] buffer) throws IOException {
		int rc = 0;

		/*
		 * Wait to authenticate.
		 */
		while (!auth) {
			try {
				Thread.sleep(1000);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (in_.available() >= 0) {
			rc = in_.read(buffer);
		} else {
			disconnect();
		}

		// A negative count from the channel stream means end of stream; the connection is torn
		// down and the count is returned to the caller.
		if (rc < 0) {
			disconnect();
		}
		return rc;
	}

	/**
	 * Write the bytes after filtering them.
	 *
	 * @param buffer
	 *            the bytes to write
	 */
	@Override
	public void write(final byte[] buffer) {
		// Input typed before authentication is dropped instead of buffered.
		if (!auth) {
			return;
		}
		try {
			out_.write(buffer);
			out_.flush();
		} catch (final IOException e) {
			// A write failure closes the whole connection instead of propagating the exception.
			disconnect();
		}
	}

	/**
	 * Return the Plugin GUI
	 */
	@Override
	public JComponent getPluginVisual() {
		return null;
	}

	/**
	 * Return the Plugin menu.
	 */
	@Override
	public JMenu getPluginMenu() {
		return null;
	}

	/**
	 * Return the Plugin menu.
	 */
	private JMenu getPluginMenuFull() {
		// Builds a "JSch" menu of five items. The proxy and X11 items only store values that
		// connect() reads later, while the two port-forwarding items act on the live session at
		// once.
		final JMenu jschMenu = new JMenu(MENU);

		final JMenuItem menuHttpProxy = new JMenuItem(MENU_HTTP_PROXY);
		menuHttpProxy.addActionListener(new ActionListener() {
			@Override
			@SuppressWarnings("synthetic-access")
			public void actionPerformed(final ActionEvent e) {
				String host = getProxyHttpHost();
				int port = getProxyHttpPort();
				String message = "HTTP proxy server (hostname:port)";
				// The current setting is prefilled only when a host is set and the port is
				// nonzero.
				String initial = host != null && port != 0 ? host + ":" + port : "";
				String url = JOptionPane.showInputDialog(message, initial);
				if (url == null) {
					return;
				}
				// An empty answer calls setProxyHttp(null, 0): the host is cleared and the port
				// becomes 3128. For "proxy:8080" the host is "proxy" and the port 8080. Input
				// without a colon makes substring(0, -1) throw, and the exception is swallowed,
				// leaving the setting as it was.
				if (url.length() == 0) {
					setProxyHttp(null, 0);
				} else {
					try {
						host = url.substring(0, url.indexOf(':'));
						port = Integer.parseInt(url.substring(url.indexOf(':') + 1));
						if (host != null) {
							setProxyHttp(host, port);
						}
					} catch (final Exception eh) {
					}
				}
			}
		});
		jschMenu.add(menuHttpProxy);

		final JMenuItem menuSocksProxy = new JMenuItem(MENU_SOCKS_PROXY);
		menuSocksProxy.addActionListener(new ActionListener() {
			@Override
			@SuppressWarnings("synthetic-access")
			public void actionPerformed(final ActionEvent e) {
				String host = getProxySOCKS5Host();
				int port = getProxySOCKS5Port();
				String message = "SOCKS5 server (hostname:1080)";
				String initial = host != null && port != 0 ? host + ":" + port : "";
				String sock = JOptionPane.showInputDialog(message, initial);
				if (sock == null) {
					return;
				}
				// Same parsing as the HTTP item; an empty answer clears the host and sets the port
				// to 3128.
				if (sock.length() == 0) {
					setProxySOCKS5(null, 0);
				} else {
					try {
						host = sock.substring(0, sock.indexOf(':'));
						port = Integer.parseInt(sock.substring(sock.indexOf(':') + 1));
						if (host != null) {
							setProxySOCKS5(host, port);
						}
					} catch (final Exception eh) {
					}
				}
			}
		});
		jschMenu.add(menuSocksProxy);

		final JMenuItem menuX11 = new JMenuItem(MENU_X11);
		menuX11.addActionListener(new ActionListener() {
			@Override
			@SuppressWarnings("synthetic-access")
			public void actionPerformed(final ActionEvent e) {
				String message = "XDisplay name (hostname:0)";
				String initial = getXHost() == null ? "" : getXHost() + ":" + getXPort();
				String xport = JOptionPane.showInputDialog(message, initial);
				// Cancel (null) keeps the setting. Any input that fails to parse, including an
				// empty string, clears forwarding through setXForwarding(null, -1).
				try {
					if (xport != null) {
						String host = xport.substring(0, xport.indexOf(':'));
						int port = Integer.parseInt(xport.substring(xport.indexOf(':') + 1));
						setXForwarding(host, port);
					}
				} catch (final Exception eh) {
					setXForwarding(null, -1);
				}
			}
		});
		jschMenu.add(menuX11);

		final JMenuItem menuLocalPort = new JMenuItem(MENU_LOCAL_PORT);
		menuLocalPort.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Forwarding needs a live session, unlike the proxy items, which apply at the next
				// connect().
				if (session == null) {
					JOptionPane.showMessageDialog(jschMenu.getParent(), "Establish the connection before this setting.");
					return;
				}

				try {
					String message = "Local port forwarding (port:host:hostport)";
					String initial = "";
					String portfwd = JOptionPane.showInputDialog(message, initial);
					if (portfwd == null) {
						return;
					}
					// For "8080:db:5432", the port is 8080, then the rest "db:5432" yields
					// hostport 5432 and host "db". Malformed input, and a RuntimeException from
					// setPortForwardingL, are swallowed.
					int port = Integer.parseInt(portfwd.substring(0, portfwd.indexOf(':')));
					String host = portfwd.substring(portfwd.indexOf(':') + 1);
					int hostport = Integer.parseInt(host.substring(host.indexOf(':') + 1));
					host = host.substring(0, host.indexOf(':'));
					setPortForwardingL(port, host, hostport);
				} catch (final Exception eh) {
				}
			}
		});
		jschMenu.add(menuLocalPort);

		final JMenuItem menuRemotePort = new JMenuItem(MENU_REMOTE_PORT);
		menuRemotePort.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				if (session == null) {
					JOptionPane.showMessageDialog(jschMenu.getParent(), "Establish the connection before this setting.");
					return;
				}

				try {
					String message = "Remote port forwarding (port:host:hostport)";
					String initial = "";
					String portfwd = JOptionPane.showInputDialog(message, initial);
					if (portfwd == null) {
						return;
					}
					// Parsed the same way as local forwarding: port, host, then hostport.
					int port = Integer.parseInt(portfwd.substring(0, portfwd.indexOf(':')));
					String host = portfwd.substring(portfwd.indexOf(':') + 1);
					int hostport = Integer.parseInt(host.substring(host.indexOf(':') + 1));
					host = host.substring(0, host.indexOf(':'));
					setPortForwardingR(port, host, hostport);
				} catch (final Exception eh) {
				}
			}
		});
		jschMenu.add(menuRemotePort);

		return jschMenu;
	}

	private boolean isProxyHttp() {
		return proxyHttpHost_ != null;
	}

	final String getProxyHttpHost() {
		return proxyHttpHost_;
	}

	final int getProxyHttpPort() {
		return proxyHttpPort_;
	}

	@SuppressWarnings("incomplete-switch")
	final void setProxyHttp(final String host, final int port) {
		proxyHttpHost_ = host;
		// A port of -1 clears the host and stores -1, and 0 becomes 3128; for example,
		// setProxyHttp("p", 0) leaves host "p" and port 3128.
		switch (port) {
			case -1:
				proxyHttpHost_ = null;
				proxyHttpPort_ = port;
				break;
			case 0:
				proxyHttpPort_ = 3128;
				break;
			default:
				proxyHttpPort_ = port;
				break;
		}
	}

	private boolean isProxySOCKS5() {
		return proxySOCKS5Host_ != null;
	}

	final String getProxySOCKS5Host() {
		return proxySOCKS5Host_;
	}

	final int getProxySOCKS5Port() {
		return proxySOCKS5Port_;
	}

	@SuppressWarnings("incomplete-switch")
	final void setProxySOCKS5(final String host, final int port) {
		proxySOCKS5Host_ = host;
		// Same rules as setProxyHttp: -1 clears the host, and 0 becomes port 3128.
		switch (port) {
			case -1:
				proxySOCKS5Host_ = null;
				proxySOCKS5Port_ = port;
				break;
			case 0:
				proxySOCKS5Port_ = 3128;
				break;
			default:
				proxySOCKS5Port_ = port;
				break;
		}
	}

	private boolean isXForwarding() {
		return xHost_ != null;
	}

	final String getXHost() {
		return xHost_;
	}

	final int getXPort() {
		return xPort_;
	}

	@SuppressWarnings("incomplete-switch")
	final void setXForwarding(final String host, final int port) {
		xHost_ = host;
		// Only -1 clears the host; any other port, 0 included, is stored as given.
		switch (port) {
			case -1:
				xHost_ = null;
				xPort_ = port;
				break;
			default:
				xPort_ = port;
				break;
		}
	}

	final void setPortForwardingR(final int port, final String host, final int hostport) {
		try {
			// Requires a connected session; a JSchException is printed and rethrown unchecked.
			session.setPortForwardingR(port, host, hostport);
		} catch (final JSchException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	final void setPortForwardingL(final int port, final String host, final int hostport) {
		try {
			// Requires a connected session; a JSchException is printed and rethrown unchecked.
			session.setPortForwardingL(port, host, hostport);
		} catch (final JSchException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

  public void setLogin(String user) {
    // disconnect() clears the user, so it must be set again before the next connect().
    myUserInfo.setUser(user);
  }

  public void setPasswd(String password) {
    // Also cleared by disconnect(); connect() passes it to the session and to the prompts in
    // MyUserInfo.
    myUserInfo.setPassword(password);
  }

	/**
	 * Open a ssh2 connection to the given host and port. This will authenticate
	 * the user to the remote server given a user name and a password. After
	 * that a channel to a shell will be opened.
	 */
	public void connect() {
		// Guards against opening a second session while the first is still authenticated.
		if (auth) {
			throw new IllegalStateException();
		}

		try {
			session = jSch_.getSession(myUserInfo.getUser(), host_, port_);
			session.setUserInfo(myUserInfo);
      // The password is given to the session directly, besides being offered through MyUserInfo's
      // prompts.
      session.setPassword(myUserInfo.getPassword());

			/*
			 * Proxy.
			 */
			if (isProxyHttp()) {
				// The HTTP proxy wins when both HTTP and SOCKS5 are set. A nonzero proxytype then
				// replaces either with the connect-string proxy before the session connects with
				// its 30-second timeout.
				session.setProxy(new ProxyHTTP(proxyHttpHost_, proxyHttpPort_));
			} else if (isProxySOCKS5()) {
				session.setProxy(new ProxySOCKS5(proxySOCKS5Host_, proxySOCKS5Port_));
			}

			/*
			 * X11.
			 */
			if (isXForwarding()) {
				session.setX11Host(xHost_);
				session.setX11Port(xPort_);
			}

      //--------------------------------
      // set and connect proxy
	    if (atenConType != 0)
	      session.setProxy(new ConnectStringProxy(atenConString));
      //--------------------------------

			session.connect(30000); // making a connection with timeout.

			// The shell channel is opened only on the connected session, and its streams are taken
			// before channel.connect().
			channel = session.openChannel("shell");

			try {
				in_ = channel.getInputStream();
				out_ = channel.getOutputStream();
			} catch (final IOException e) {
				throw new RuntimeException(e);
			}

			channel.connect();
		} catch (final JSchException e) {
			// On failure, the plugin reports offline, shows a dialog and rethrows unchecked, so
			// auth stays false and read() keeps waiting.
			auth = false;
			bus.broadcast(new OnlineStatus(false));
			JOptionPane.showMessageDialog(null, "Connection failure.");
			throw new RuntimeException(e);
		}
		// Set only after the channel is connected; this releases the wait loop in read() and lets
		// write() send.
		auth = true;
		bus.broadcast(new OnlineStatus(true));
	}

	/**
	 * Disconnect. Close session and streams.
	 */
	public void disconnect() {
		// Streams close first. If that throws, the exception is rethrown unchecked, but the
		// finally block still clears the credentials, disconnects the channel and session, resets
		// auth and broadcasts offline.
		try {
			if (in_ != null) {
				in_.close();
			}
			if (out_ != null) {
				out_.close();
			}
		} catch (final IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			myUserInfo.setUser(null);
			myUserInfo.setPassword(null);

			/*
			 * Close channel and session.
			 */
			if (channel != null) {
  			channel.disconnect();
			}
			if (session != null) {
				session.disconnect();
      }
			auth = false;
			bus.broadcast(new OnlineStatus(false));
		}
	}

	/**
	 * The login data JSch asks for: the configured user, password and passphrase. An unknown host
	 * key is shown to the user to accept or refuse, unless JSch.StrictHostKeyChecking is "no".
	 */
	protected static class MyUserInfo implements UserInfo, UIKeyboardInteractive {
		private String user;
		private String password;
		private String passphrase;

		public String getUser() {
			return user;
		}

		public void setUser(String user) {
			this.user = user;
		}

		@Override
		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		@Override
		public String getPassphrase() {
			return passphrase;
		}

		public void setPassphrase(String passphrase) {
			this.passphrase = passphrase;
		}

		@Override
		public boolean promptPassword(String message) {
			// Returning true makes JSch use getPassword(); with no password stored, password
			// authentication is cancelled.
			return password != null;
		}

		@Override
		public boolean promptPassphrase(String message) {
			return passphrase != null;
		}

		@Override
		public boolean promptYesNo(String message) {
			// The host key message is shown in a Yes/No dialog; closing the dialog counts as No.
			return JOptionPane.showConfirmDialog(null, message, "SSH",
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
		}

		@Override
		public void showMessage(String message) {
			// Server messages are written to standard error rather than shown in a dialog.
			System.err.println(message);
		}

		/** Answers a keyboard-interactive password prompt with the password. */
		@Override
		public String[] promptKeyboardInteractive(String destination, String name,
				String instruction, String[] prompt, boolean[] echo) {
			// Only a single, non-echoed prompt is answered, with the stored password. The length
			// check runs first, so echo[0] is never read for an empty prompt array; returning null
			// cancels the exchange.
			if (password == null || prompt.length != 1 || echo[0])
				return null;
			return new String[] { password };
		}
	}
}
