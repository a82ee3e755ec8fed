/*
 * Applet that shows a login form and starts a session through JCs9k. init reads page parameters
 * into fields and the shared DataRecord, then builds the UI. start either launches a session at
 * once when a session id was supplied, or waits for the submit button, whose actionPerformed
 * copies the typed values and launches. Sessions start on a SessionThread, which calls
 * startSession to configure a JCs9k in run mode 2 and start it with the host. The state field lets
 * destroy route through logout, which leaves through a page-supplied JavaScript function or
 * through a logout page beside the document.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JApplet;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import netscape.javascript.JSObject;

public class LoginApplet extends JApplet implements ActionListener {
	JCs9k game;
	byte[] encodedKey;
	/**
	 * Set in init, so getInstance returns null until init has run.
	 */
	static LoginApplet instance;
	Border border;
	LogoPanel loginPanel;
	JPanel topPanel;
	JPanel bottomPanel;
	LayoutManager layout;
	/**
	 * Takes the value 0 after construction, 1 once startSession runs, 2 while destroy drives
	 * logout from state 1, and 3 after logout.
	 */
	int state;
	Container contentPane;
	DataRecord session;
	/**
	 * Recomputed in init: true only when both the logout function and the switch-OSD function
	 * parameters are present.
	 */
	boolean logoutEnabled;
	String host;
	int port;
	String productName;
	String logoutMessage;
	String serialNumber;
	String sessionId;
	String logoutFunction;
	String switchOsdFunction;
	public static final Color lightColor;
	public static final Color grayColor;

	static LoginApplet getInstance() {
		return instance;
	}

	boolean getLogoutEnabled() {
		return this.logoutEnabled;
	}

	void setLogoutEnabled(boolean enabled) {
		this.logoutEnabled = enabled;
	}

	public LoginApplet() {
		this.encodedKey = new byte[]{(byte)-42, (byte)-52, (byte)-60, (byte)-78, (byte)-62, (byte)-58, (byte)-80, (byte)-56, (byte)-80, (byte)-78, (byte)-73, (byte)-58, (byte)-58, (byte)-62, (byte)-74};
		this.border = new LineBorder(Color.black);
		this.topPanel = new JPanel();
		this.bottomPanel = new JPanel();
		this.session = new DataRecord();
		this.logoutEnabled = false;
		this.host = "10.0.0.116";
		this.port = 9000;
		this.productName = "KN8140";
		this.logoutMessage = "You have successfully logged out. Thank you for choosing the KN8140.";
		this.serialNumber = "8B5UM7030FEYKMPE2B32";
		this.sessionId = "abcdefghijklmnop";
		this.logoutFunction = null;
		this.switchOsdFunction = null;
		this.layout = this.getLayout();
		this.layout = new BorderLayout();
		this.state = 0;
		this.contentPane = this.getContentPane();
	}

	void initUi() {
		this.contentPane.setLayout(this.layout);
		this.loginPanel = new LogoPanel(this.productName, this);
		this.topPanel.add(this.loginPanel);
		this.topPanel.setBackground(grayColor);
		this.bottomPanel.setBackground(grayColor);
		JPanel logoutPanel = new JPanel();
		LogoPanel.buildLogoutPanel(logoutPanel, this.productName, this.logoutMessage);
		this.bottomPanel.add(logoutPanel);
		this.contentPane.add(this.topPanel);
		this.setBackground(grayColor);
		this.showMessage("Enter username and password");
		this.topPanel.getRootPane().setDefaultButton(this.loginPanel.getSubmitButton());
		this.loginPanel.setUsername("");
		this.loginPanel.setPassword("");
	}

	/**
	 * Centres the panel by its preferred size, falling back to a 10-pixel offset when the applet
	 * is not more than 20 pixels larger. Example: an applet 400 wide with a 300-wide panel gives
	 * 400 > 320, so x = 50; an applet 310 wide gives x = 10. A null panel is ignored.
	 */
	public void centerPanel(JPanel panel) {
		Rectangle bounds = new Rectangle();
		if(panel != null) {
			Dimension size = new Dimension();
			this.getSize(size);
			Dimension preferredSize = panel.getPreferredSize();
			bounds.width = preferredSize.width;
			bounds.height = preferredSize.height;
			if(size.width > preferredSize.width + 20) {
				bounds.x = (size.width - preferredSize.width) / 2;
			} else {
				bounds.x = 10;
			}

			if(size.height > preferredSize.height + 20) {
				bounds.y = (size.height - preferredSize.height) / 2;
			} else {
				bounds.y = 10;
			}

			panel.setBounds(bounds);
		}

	}

	/**
	 * Depends on initUi having created loginPanel; calling it earlier throws NullPointerException.
	 */
	void showMessage(String message) {
		this.loginPanel.form.messageLabel.setMessage(message);
		this.loginPanel.form.messageLabel.invalidate();
		this.loginPanel.form.messageLabel.revalidate();
		this.loginPanel.form.messageLabel.validate();
	}

	@Override
	public void init() {
		// host, productname, logoutmsg and serialnumber fall back to the constructor defaults when
		// absent. A port that is not a number makes Integer.parseInt throw out of init.
		this.host = this.getParameter("host") == null?this.host:this.getParameter("host");
		String portParameter = this.getParameter("port");
		if(portParameter != null) {
			this.port = Integer.parseInt(portParameter);
		}

		this.productName = this.getParameter("productname") == null?this.productName:this.getParameter("productname");
		this.logoutMessage = this.getParameter("logoutmsg") == null?this.logoutMessage:this.getParameter("logoutmsg");
		this.serialNumber = this.getParameter("serialnumber") == null?this.serialNumber:this.getParameter("serialnumber");
		// These three take the parameter as it is, so a missing one becomes null and replaces the
		// constructor default.
		this.sessionId = this.getParameter("sessionid");
		this.logoutFunction = this.getParameter("logoutfunction");
		this.switchOsdFunction = this.getParameter("switchosdfunction");
		if(this.logoutFunction != null && this.switchOsdFunction != null) {
			this.logoutEnabled = true;
		} else {
			this.logoutEnabled = false;
		}

		// Set before initUi and before the session record is filled in.
		instance = this;
		JCs9k.serverMode = true;
		this.initUi();
		this.session.note = this.sessionId;
		this.session.index = this.port;
		this.session.path = this.host;
		this.session.title = "nouse";
		this.session.label = "nouse";
		// Only a session id that begins with the constructor's default string swaps in the fixed
		// title and label. Otherwise both stay "nouse" until actionPerformed overwrites them.
		if(this.sessionId != null && this.sessionId.indexOf("abcdefghijklmnop") == 0) {
			this.session.title = "administrator";
			this.session.label = "password";
		}

	}

	@Override
	public void start() {
		this.loginPanel.form.usernameField.grabFocus();
		this.loginPanel.form.usernameField.requestFocusInWindow();
		// With a session id the form is locked and a session launched immediately, without waiting
		// for the submit button.
		if(this.sessionId != null) {
			this.session.version = DataRecord.MODE_READ;
			this.loginPanel.form.setButtonsEnabled(false);
			this.loginPanel.form.setInputsEnabled(false);
			this.launchSession();
		} else {
			this.session.version = DataRecord.MODE_WRITE;
		}

	}

	boolean callSwitchOsdFunction() {
		// Returns false when no switch-OSD function was given, else whatever callJs returns.
		return this.switchOsdFunction != null?this.callJs(this.switchOsdFunction, (Object[])null):false;
	}

	/**
	 * Runs on a SessionThread. state becomes 1 before startWithHost, so from then on destroy goes
	 * through logout.
	 */
	void startSession() {
		this.loginPanel.form.setButtonsEnabled(false);
		this.loginPanel.setAnimating(true);
		this.game = new JCs9k();
		this.game.accept(this.session);
		this.game.runMode = 2;
		this.game.container = this.contentPane;
		this.game.userName = this.session.title;
		this.game.password = this.session.label;
		this.game.serverPort = this.port;
		System.out.println(this.game.resolveResourcePath("JCs9k.class"));
		this.state = 1;
		this.game.startWithHost(this.host);
	}

	void launchSession() {
		(new SessionThread(this)).start();
	}

	/**
	 * Empties the content pane and clears both input fields.
	 */
	void resetLogin() {
		this.loginPanel.setAnimating(false);
		this.contentPane.removeAll();
		this.loginPanel.setUsername("");
		this.loginPanel.setPassword("");
		this.showMessage("Enter username and password");
	}

	/**
	 * The buttons are re-enabled only for interactive logins; with a session id the form stays
	 * disabled.
	 */
	void releaseSession() {
		this.loginPanel.setAnimating(false);
		this.game = null;
		if(this.sessionId == null) {
			this.loginPanel.form.setButtonsEnabled(true);
		}

		System.runFinalization();
		System.gc();
	}

	void logout() {
		// The game is stopped only in state 2, which only destroy sets; otherwise the reference is
		// simply dropped.
		if(this.game != null && this.state == 2) {
			this.state = 3;
			this.game.stop();
		}

		this.state = 3;
		this.game = null;
		System.runFinalization();
		System.gc();
		URL logoutUrl = this.getDocumentBase();

		try {
			String base = logoutUrl.toString();
			// Cuts the document base at whichever separator comes last and appends the page.
			// a/b/index.htm becomes a/b/Logout.htm, or a/b/Logoutc.htm when a session id was
			// supplied.
			int lastSlash = base.lastIndexOf("/");
			int lastBackslash = base.lastIndexOf("\\");
			int separator = lastSlash > lastBackslash?lastSlash:lastBackslash;
			String page = "/Logout.htm";
			if(this.sessionId != null) {
				page = "/Logoutc.htm";
			}

			String target = base.substring(0, separator) + page;
			logoutUrl = new URL(target);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		// A configured JavaScript function takes the place of navigating to the built URL.
		if(this.logoutFunction != null) {
			this.callJs(this.logoutFunction, (Object[])null);
		} else {
			this.getAppletContext().showDocument(logoutUrl, "_self");
		}

	}

	/**
	 * Returns false for a null function name or for any exception during the JavaScript call, and
	 * true once window.call returns.
	 */
	boolean callJs(String function, Object[] args) {
		try {
			if(function == null) {
				return false;
			} else {
				JSObject window = JSObject.getWindow(this);
				JSObject document = (JSObject)window.getMember("document");
				JSObject location = (JSObject)document.getMember("location");
				String href = (String)location.getMember("href");
				window.call(function, args);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void destroy() {
		// Only a running session (state 1) triggers logout. state is set to 2 first so that logout
		// stops the game.
		if(this.state == 1) {
			this.state = 2;
			this.logout();
		}

		super.destroy();
	}

	void showHelp() {
		URL helpUrl = this.getDocumentBase();

		try {
			String base = helpUrl.toString();
			// A backslash is preferred, a slash only when no backslash exists, and the separator
			// is kept: a/b/index.htm becomes a/b/help.htm. With neither, the base is used
			// unchanged.
			int separator = base.lastIndexOf("\\");
			if(separator == -1) {
				separator = base.lastIndexOf("/");
			}

			if(separator != -1) {
				base = base.substring(0, separator + 1) + "help.htm";
			}

			helpUrl = new URL(base);
			System.out.println("new url:" + helpUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		this.getAppletContext().showDocument(helpUrl, "helpwindow");
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		String username = this.loginPanel.getUsername();
		String password = this.loginPanel.getPassword();
		this.session.title = username;
		this.session.label = password;
		this.loginPanel.setPassword("");
		this.launchSession();
	}

	static {
		lightColor = new Color(245, 250, 255);
		grayColor = new Color(230, 230, 230);
	}
}
