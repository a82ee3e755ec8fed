package aten;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JPanel;
/**
 * The data the management server hands the shell and its ports (login, port table, device
 * options) and the panes they share; one static field per datum.
 */
public class AppState
{
	/** Device or proxy options as the server sends them. */
	public static class DeviceOptions
	{
		public String proxyString;
		public String strModuleName;
		public String[] strOpts;
		public boolean isdvi;
	}

	// login
	public static String host;
	public static String serverIp;
	public static int port;
	public static String username;
	/** User names and passwords, separated by 0x7F. */
	public static String userNames;
	public static String passwords;
	public static byte[] connectionId;
	public static byte[] key;
	public static byte[] iv;
	public static byte[] secret;
	public static byte[] publicKey;
	public static byte[] privateKey;
	public static byte[] authData;
	public static String sessionHex;
	public static String[] titlePrefixes;
	/** 9 is the web client. */
	public static int clientType;
	/** 101 Telnet, 102 SSH1, else SSH. */
	public static int protocolType;
	public static String bladeServers;
	public static String bladePort;

	// tables
	/** One entry per port: [0] its 8-byte id, [1][0] flags (bit 0 access, bits 1-2 power). */
	public static byte[][][] portTable;
	/** The DevicePort records of the port menu. */
	public static Vector ports = new Vector();
	public static int portAccess;
	public static String[] configLines;
	public static int switchDelay;
	public static int cursorMode;
	public static Object session;
	public static String defaultOfflineText;
	public static int windowX;
	public static int windowY;

	/** The product code of the device (1-9, 100, 101, 8600). */
	public static int model;

	// options
	public static DeviceOptions proxySettings;
	public static DeviceOptions deviceInfo;

	// shared panes
	public static JPanel osdPanel;
	public static JPanel popupTip;
	public static JPanel messageTip;
	public static JPanel statusPanel;
	public static Component labelWindow;
	public static Component osdWindow;
	public static JPanel dragPanel;
	public static JPanel infoPanel;
	public static JPanel menuPanel;
	public static JPanel toolPanel;
	public static JPanel modalPanel;
	public static JPanel mainPanel;
	public static Component mainComponent;
	public static JMenu portListMenu;

	public static boolean isProxyEnabled()
	{
		return proxySettings != null && proxySettings.proxyString != null
			&& proxySettings.proxyString.length() > 0;
	}
}
