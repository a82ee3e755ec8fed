/*
 * Runs a remote display client that starts either as a standalone program (main, launch, then
 * startSession) or from a DataRecord passed to accept; both routes end in notifyChanged, which
 * loads fonts and calls init. init derives a client key and a fallback port from the class id and
 * opens the JComm connection. It then runs one of three login handshakes, which set sessionKeys
 * and aesCipher, builds the viewer window, keypad and stream and input handler objects, and
 * installs the ciphers on the connection. Static flags from the constructor's mode switch, the
 * static instance used by sendRaw, and runMode are shared state; runMode decides whether failures
 * and stop end the process or return control to LoginApplet. login and loginLegacy frame every
 * packet they send as a TMud-encoded body after a two-byte little-endian length.
 */
package unnamed;

import com.obterel.javaclient.AppLogger;
import com.obterel.javaclient.AudioPlayer;
import com.obterel.javaclient.BladeServer;
import com.obterel.javaclient.BlockCipher;
import com.obterel.javaclient.CipherKey;
import com.obterel.javaclient.FontData;
import com.obterel.javaclient.OnScreenKeyboard;
import com.obterel.javaclient.SerialCipher;
import aten.AppState;
import aten.Setting.SettingsRegistry;

import java.applet.Applet;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Listens for a DataRecord through accept and notifyChanged; as an ActionListener it only records
 * that an action fired.
 */
public class JCs9k extends Applet implements RecordListener,ActionListener
{
	/**
	 * Chooses the constructor's switch case. Because it is final and equal to 1, the constructor
	 * always turns debug logging and AppConfig.proxyEnabled on and full screen off.
	 */
	public static final int defaultMode = 1;
	/**
	 * Gates configureMode, startSession and the preferred window size set in init.
	 */
	public static boolean debugLogging = false;
	public static final boolean legacyLogin = false;
	public static final boolean useProxy = false;
	public static boolean forceLegacy = false;
	public static boolean fullScreen = true;
	public static final boolean secureChannel = false;
	public static final boolean showKeypad = true;
	/**
	 * When true, configureMode marks the session interactive and returns before applying any debug
	 * defaults.
	 */
	public static boolean serverMode = false;

	public static final int MODE_DIRECT = 1;
	public static final int MODE_BRIDGED = 3;
    
	/**
	 * When true, init skips the login exchange, the debug raw send and the file-transfer header.
	 */
	public static boolean skipLogin = false;
	/**
	 * Copied into the byte loginFlag by init and configureMode; the handshakes send it as the
	 * second byte of field 6.
	 */
	public static int loginFlags = 3;
	public static boolean useTunnel = false;

	public static int screenWidth = 1024;
	public static int screenHeight = 768;

 	/**
 	 * Set by every constructor call, so the most recently built client wins; sendRaw sends through
 	 * this instance's connection.
 	 */
 	private static JCs9k instance = null;
    public static int defaultPort = 9009;

    final int port = 9000;

    public  JComm comm;

    public int preferredWidth  = 1600;

    public int preferredHeight = 1200;

    private Dimension canvasSize = new Dimension();

    public Dimension viewSize    = new Dimension();

    public Dimension maxSize     = new Dimension();

    public VideoStreamDecoder  inputHandler;

    public ProtocolDispatcher  	protocolDispatcher;

    public RemoteMouseSender canvasPanel;

    public KeyEventSender	   	networkThread;

    public CipherKey  	sessionKeys;

    public BlockCipher aesCipher;

    public TMud 	digest;

    /**
     * Twelve bytes decoded from the class id in init; they seed SerialCipher, and bytes 10 and 11
     * give the fallback port.
     */
    byte[] clientKey;

    public ViewerWindow mainWindow;

    public KeypadDialog keypad;

    public DebugDialog appletFrame;

    public boolean closed         = false;

    private boolean actionFired;

    private byte loginFlag;

    int windowWidth = 800;

    int windowHeight = 600;

    public NewLogo splashLogo; 

    Socket socket;

    public String serverKey;

    public String userName = "";

    public String password;

    public String serverHost;

    int serverPort;

    /**
     * When false, init takes the host from the socket's peer address and asks for credentials in a
     * LoginDialog.
     */
    boolean interactive;

    /**
     * Set by setPacketData; in debug mode init sends its first 32 bytes through sendRaw.
     */
    byte[] packetData;

    Object lock;

    boolean splashShown = false;

    FileTransfer dataController;

    /**
     * Set by accept so that configureMode keeps the credentials and port the record supplied.
     */
    boolean loginDone;

    public static final int RUN_MODE_PRIMARY = 1;
    public static final int RUN_MODE_SECONDARY = 2;
    /**
     * RUN_MODE_PRIMARY makes errors and stop exit the JVM; any other value hands control back to
     * LoginApplet instead.
     */
    int runMode = RUN_MODE_PRIMARY;

    Container container;

    int getRunMode()
    {
    	return runMode;
    }


    Container getContainer()
    {
    	return container;
    }


private static boolean isSolaris = false, isWindows = false , isMac = false;

/**
 * Sets at most one flag per call: "Solaris" must match the whole name, ignoring case, while
 * Windows and Mac only need a prefix. Flags are never cleared, so a repeated call can only add
 * flags.
 */
private static void detectOs(){

        String osType = System.getProperty("os.name");
        if(osType.equalsIgnoreCase("Solaris"))
            isSolaris = true;
	else if(osType.startsWith("Windows"))
            isWindows = true;
	else if(osType.startsWith("Mac"))
            isMac = true;

}

static boolean isSolaris(){
	return isSolaris;
}

static boolean isWindows(){
	return isWindows;
}

static boolean isMac(){
	return isMac;
}



    /**
     * Applies the mode switch to the static flags, sets the instance and a default setting
     * listener, detects the OS and logs memory.
     */
    public JCs9k()
    {
		// Case labels match by value, not by position, so cases 4 and 5 still work after default;
		// case 2 sets the tunnel flag and then falls into default's settings.
		switch (defaultMode)
		{
			case 0:
				AppConfig.proxyEnabled = true;
				fullScreen = true;
				loginFlags = 3;
				debugLogging = false;
				break;

			case 1:
				debugLogging = true;
				AppConfig.proxyEnabled = true;
				fullScreen = false;
				loginFlags = 3;
				debugLogging = true;
				break;

			case 2:
				useTunnel = true;
				// fall through

			default:
				AppConfig.proxyEnabled = false;
				fullScreen = false;
				loginFlags = 1;
				debugLogging = true;
				break;

			case 4:
				fullScreen = true;
				loginFlags = 3;
				skipLogin = true;
				debugLogging = true;
				break;

			case 5:
				fullScreen = false;
				loginFlags = 1;
				skipLogin = false;
				AppConfig.proxyEnabled = false;
				forceLegacy = true;
				useTunnel = false;
				debugLogging = true;
				break;
		}		

		serverKey = "PRODUCT_KEY_PLACEHOLDER";

		instance = this;
		// started on its own (not from the shell), the client's log is its setting listener
		if (SettingsRegistry.settingListener == null)
			SettingsRegistry.settingListener = new AppLogger();


		detectOs();

		printMemory();
    }

    public static JCs9k getInstance()
    {
    	return instance;
    }


    public boolean isJavaVersionOk()
    {
    	// The property is read only once; a non-null javaVersion marks the result as cached in
    	// javaVersionOk.
    	if (javaVersion == null)
    	{
			javaVersion = System.getProperty("java.version");
			if (javaVersion != null)
			{
				// Parses at most the first three characters as a float, for example "1.8.0_292"
				// gives "1.8", which is at least 1.5 and passes.
				if (Float.parseFloat(javaVersion.substring(0, Math.min(3, javaVersion.length()))) >= 1.5)
				{
					javaVersionOk = true;
				}
			}
        }
        return javaVersionOk;
    }

    public boolean isSplashShown()
    {
    	return splashShown;
    }

    /**
     * Takes the launch parameters from the record. It must run before notifyChanged, because init
     * reads socket, interactive, the host, the port and the credentials set here.
     */
    @Override
    public void accept(DataRecord appletParams)
    {
    	this.appletParams = appletParams;
		this.splashLogo = (NewLogo)appletParams.payload;
		if (this.splashLogo != null)
		{
			this.splashShown = this.splashLogo.isDone();
		}
		else
		{
			this.splashShown = false;	
		}

		// The record's context carries the already-open socket; init reads its peer address and
		// stop closes it.
		socket = (Socket)appletParams.context;
		if (this.splashLogo != null)
		{
			this.splashLogo.setListener(new LogoutListener(this));
		}

		this.serverPort = 0;
		// Marks the parameters as supplied so that configureMode will not overwrite them with
		// debug defaults.
		loginDone = true;

		this.serverKey = appletParams.note;

		// A MODE_WRITE record means the user still has to log in, so init shows the login dialog;
		// any other version uses the record's credentials.
		if (appletParams.version == DataRecord.MODE_WRITE)
		{
	    	this.interactive = false;
		}
		else
		{
	    	this.interactive = true;
		}

		this.serverKey = "PRODUCT_KEY_PLACEHOLDER";

    	this.userName = appletParams.title;
		this.password = appletParams.label;
		this.serverHost = appletParams.path;
		this.serverPort = appletParams.index;
		// Zero sizes let the viewer window choose its own size instead of a command-line width and
		// height.
		this.windowWidth = 0;
		this.windowHeight = 0;
	}
	
	DataRecord appletParams;
	public static final String encodedLoginTag = "QVRFTiBDQU5BREEgVEVDSE5PTE9HSUVT";

    /**
     * Turns a classpath resource into a file path. For example,
     * "file:/C:/app/client.jar!/res/x.png" loses the six-character prefix and everything from the
     * '!', giving "C:/app/client.jar".
     */
    public String resolveResourcePath(String resourcePath)
    {
        URL url = getClass().getResource(resourcePath);
        String path = url.getPath();
        if (path.startsWith("file:/"))
        {
            path = path.substring(6);
        }

        // strip the part after the jar separator
        int pos = path.indexOf('!');
        if (pos!=-1)
        {
            path = path.substring(0, pos);
        }
        return path;
    }

    @Override
    public void notifyChanged()
    {
        // Font data is loaded before init so that it is available when init builds the UI.
        FontData.loadFonts("font32.dat","font16.dat","extfont.fnt");
        init();
    }

    public void setPacketData(byte[] buffer)
    {
    	this.packetData = buffer;
    }

    public String getClassId()
    {		
    	// init requires at least 35 characters and reads characters 11 to 34 as two runs of twelve
    	// hex digits.
    	String identStr1 = "CLSIDACS9K#00112233445566778899aabbccddeeff";
        return identStr1;
    }

    @Override
    public void actionPerformed(ActionEvent ae)
    {
        actionFired = true;
    }

    /**
     * An interrupt is swallowed, and because sleep clears the interrupted status when it throws,
     * callers cannot see it afterwards.
     */
    public static void sleepMillis(int millis)
    {
        try{
            Thread.sleep(millis);
            }
        catch(InterruptedException e){}
    }

    public static void sleepNanos(int millis, int nanos)
    {
        try{
            Thread.sleep(millis, nanos);
            }
        catch(InterruptedException e){}
    }

    public String getHostName()
    {
        return serverHost;
    }

    public Dimension getViewportSize()
    {
        // Reports the canvas two pixels shorter than it is, for example a 1024 x 770 canvas gives
        // 1024 x 768.
        Dimension dim = mainWindow.canvasPanel.getSize();
        return new Dimension(dim.width, dim.height - 2);
    }

    /**
     * Runs the whole session setup in a fixed order: key, connection, login, UI, ciphers, then the
     * dispatcher. A failure before the UI exists either exits or releases the LoginApplet session.
     */
    @Override
    public void init()
    {
        loginFlag = (byte)loginFlags;

		loader = new AudioPlayer();
		loader.open(AudioPlayer.SAMPLE_RATE_LOW);

    	loader.startPlayback();

        // Without interactive login, the server is assumed to be the peer of the socket handed
        // over in accept.
        if (!interactive && socket != null)
        {
        	this.serverHost = socket.getInetAddress().getHostAddress().toString();
        }

        String cid = getClassId().trim();
        // The decode loop below reads up to index 34, so a shorter id is rejected before it can go
        // out of range.
        if (cid.length() < 35)
        {
            JOptionPane.showMessageDialog(null, "Invalid class parameter. "+cid);
            System.exit(-1);
        }

        clientKey = new byte[12];
        
        // decode two hex digit runs of the class id into the client key
        for (int i = 0; i < 12; i++)
        {
            // Byte i takes its low nibble from character 11+i and its high nibble from character
            // 23+i. For example, '3' and 'A' give 3 + (10 << 4) = 163, stored as byte 0xA3.
            int first = cid.charAt(0 + 11 + i);
            int second = cid.charAt(12 + 11 + i);
            if (first >= '0' && first <= '9')
            {
                first -= '0';
            }

            if (first >= 'A' && first <= 'F')
            {
                first -= 'A' - 10;
            }

            if (second >= '0' && second <= '9')
            {
                second -= '0';
            }

            if (second >= 'A' && second <= 'F')
            {
                second -= 'A' - 10;
            }

            clientKey[i] = (byte)(first + (second << 4));
        }

        // With no port from accept, key byte 11 is the high byte and byte 10 the low byte: 0x23
        // and 0x29 give 0x2329, which is 9001.
        if (serverPort == 0)
        {
            serverPort = ((clientKey[10+1]&0xFF) << 8) + (clientKey[10]&0xFF);
		}

        // Runs after the port fallback, so a debug default port or AppState.port replaces the
        // key-derived one.
        configureMode();

        digest = new TMud();

        comm = new JComm(this, serverHost, serverPort, 1024*1024, 8192, 16384, 1024, 20);

        // A failed connection ends the process in primary mode, after closing the handed-over
        // socket; in secondary mode it releases the LoginApplet session and returns.
        if (!comm.connected)
        {
            showError("Error", "Cannot connect to server."+serverHost + ":"+serverPort);
			if (runMode != RUN_MODE_PRIMARY)
			{
		    	LoginApplet.getInstance().releaseSession();
				return;
			}
			try
			{
				if (socket != null) socket.close();
			}
			catch (IOException ioe) {;}
            System.exit(-1);
        }

        comm.onConnect();

        // Cancelling the dialog closes the connection and socket and exits with status 0;
        // otherwise the typed credentials replace any earlier ones.
        if (!interactive)
        {
			JFrame f = new JFrame();
			splashLogo.stopTimer();
			LoginDialog dlg = new LoginDialog(f, true);
			dlg.setLocationRelativeTo(f);

			dlg.show();
			if (dlg.getResult() == LoginDialog.RESULT_CANCEL)
			{
				dlg.dispose();
				JOptionPane.showMessageDialog(null, "User ID (username and password) is required.\nTry again later please.");
				comm.closeConnection();
				try
				{
					if (socket != null) socket.close();
				}
				catch (IOException ioe) {;}
				System.exit(0);
			}

			userName = dlg.usernameField.getText();
			password = new String(dlg.passwordField.getPassword());
			dlg.dispose();
        }

		if (runMode == RUN_MODE_PRIMARY)
		{
			splashLogo.setMessage("Login authenticating...");
    		// Restarts the progress bar if it has already passed 40 so the authentication phase
    		// has room to advance.
    		if (splashLogo.getProgress() > 40) splashLogo.setProgress(0);
    		splashLogo.startTimer();
		}
		else
		{
			LoginApplet.getInstance().showMessage("Login authenticating...");
		}

        // Any exception thrown during login leaves loginResult false, so it is handled exactly
        // like a rejected login.
        if (!skipLogin)
        {
        	boolean loginResult = false;
            try
            {
             	loginResult = login(userName, password);
            }
            catch (Exception e)
            {
            }

            if (!loginResult)
            {
				if (runMode == RUN_MODE_PRIMARY)
				{
	    			splashLogo.stopTimer();
					try
					{
		                if (socket != null) socket.close();
					}
					catch (Exception e) {;}
				}
                comm.closeConnection();
                showError("Error", "Login failed.");
				if (runMode != RUN_MODE_PRIMARY)
				{
			    	LoginApplet.getInstance().releaseSession();
					return;
				}
                System.exit(0);
            }
        }

		if (runMode == RUN_MODE_PRIMARY)
		{
	        splashLogo.setMessage("Initializing...");
		}
		else
		{
			LoginApplet.getInstance().showMessage("Initializing...");
		}

		// packetData may still be null here; sendRaw returns without sending in that case.
		if (AppConfig.debugMode && !skipLogin)
		{
			byte[] data = packetData;
			sendRaw(data, 32);
		}

		comm.ready = true;
		// Macro packets built later by MacroManager are sent through sendCommand on this client.
		aten.Macro.MacroModFrame.deviceTransport = this::sendCommand;

		keypad = new KeypadDialog(this, "Key Pad", 1, 10);

		canvasSize.width  = 640;
		canvasSize.height = 400;
		viewSize.width    = preferredWidth;
		viewSize.height   = preferredHeight;

		canvasPanel = new RemoteMouseSender(this);
	
		mainWindow = new ViewerWindow(this);
	
		inputHandler = new VideoStreamDecoder(this);
	
		networkThread = new KeyEventSender(this);

		BladeServer.getInstance().setProduct(networkThread);

		protocolDispatcher = new ProtocolDispatcher();
		protocolDispatcher.addHandler(inputHandler);
		protocolDispatcher.addHandler(AudioController.getInstance());

   	if (AppConfig.resizeEnabled)
   	{
   	}


        comm.connection.setTimeout(20000);

        System.gc();

        keypad.refresh();
        keypad.addKeyListenerToButtons(keypad);
        keypad.pack();

        if (debugLogging)
        {
        	mainWindow.setPreferredSize(windowWidth,windowHeight);
        }
        mainWindow.init();

		// invokeAndWait throws an Error when called on the event dispatch thread, so on that
		// thread the splash is hidden directly instead.
		try
		{
			if (SwingUtilities.isEventDispatchThread())
			{
				if (splashLogo != null) splashLogo.setSplashVisible(false);
			}
			else
			{
		        SwingUtilities.invokeAndWait(new ResetRunnable(this));
			}
		}
		catch(InterruptedException ie)
		{
			ie.printStackTrace();
		}
		catch(InvocationTargetException it)
		{
		}

		if (runMode == RUN_MODE_SECONDARY)
		{
			LoginApplet.getInstance().resetLogin();
		}

		mainWindow.toolPanel.setIpText(this.serverHost);
		mainWindow.toolPanel.setVisible(false);
		mainWindow.setVisibleState(false);

		// The content area is sized from the laid-out canvas, two pixels shorter, before the key
		// sender thread starts.
		canvasSize = getViewportSize();
		mainWindow.canvasPanel.content.setSize(canvasSize);

		mainWindow.canvasPanel.content.layoutOnEdt();
		networkThread.start();

		ColorModelMapper.setRgb555Masks();

		try
		{
			if (SwingUtilities.isEventDispatchThread())
			{
				if (getRunMode() == RUN_MODE_PRIMARY)
				{
					mainWindow.enterFullScreen();
				}
			}
			else
			{
		        SwingUtilities.invokeAndWait(new FinishRunnable(this));
			}
		}
		catch(InterruptedException ie)
		{
			ie.printStackTrace();
		}
		catch(InvocationTargetException it)
		{
		}

        // Installs the ciphers made by the login handshake. With skipLogin set, no handshake ran
        // and these fields keep whatever values they already had.
        comm.connection.setCiphers(aesCipher, sessionKeys);
		dataController = new FileTransfer();
		dataController.attach(comm);

		if (!skipLogin)
		{
			dataController.sendHeader();
		}

		System.gc();

		aten.Macro.MacroManager.getInstance().buildAllPackets();

		dataController.charEncoder.setClipSize(1024, 768);
        protocolDispatcher.reset();
        // The dispatcher is reset and then run as the very last step, after every handler and
        // cipher is in place.
        protocolDispatcher.run();
    }

    /**
     * Feeds the bytes of a local capture file to the connection's processData as if they had
     * arrived from the server, after forcing an 800 x 600 view. The buffer is sized by
     * available(), and a single read fills it.
     */
    void loadDebugPacket()
    {
   	viewSize.width = 800;
   	viewSize.height = 600;
    mainWindow.updateSize();

   	try
   	{
   		FileInputStream fin = new FileInputStream("\\\\fileserver.example\\temp\\devuser\\osdpacket.dat");
   		byte[] buf = new byte[fin.available()];
   		fin.read(buf);
   		fin.close();
        comm.connection.processData(buf, 0, buf.length);
   	}
   	catch(Exception e){ e.printStackTrace(); }

    }

    /**
     * Shuts down the dispatcher, input, connection, dialogs and window, then closes the socket.
     * Any exception is only printed, and the exit or logout at the end still runs.
     */
    @Override
    public void stop()
    {
        try
        {
            protocolDispatcher.shutdown();
            OnScreenKeyboard.getInstance().keyboardPanel.releaseLatchedKeys();
            // Gives the key release half a second before the connection is closed.
            sleepQuietly(500);
            comm.closeConnection();
            comm.disconnect();

			keypad.setVisible(false);
			keypad.dispose();

			canvasPanel.stopTimer();

			if (mainWindow.toolPanel.settingsDialog != null)
			{
				mainWindow.toolPanel.settingsDialog.setVisible(false);
				mainWindow.toolPanel.settingsDialog.dispose();
			}

			mainWindow.setVisibleState(false);
			mainWindow.shutdown();
			closed = true;   


			if (socket != null)
			{
				try
				{
					socket.close();
				}
				catch (IOException ioe) {;}
			}
		}
 
        catch(Exception e){ e.printStackTrace(); }

		if (runMode == RUN_MODE_PRIMARY)
		{
        	System.exit(0);
        }
		else
		{
			LoginApplet.getInstance().logout();
		}

    }

	/**
	 * Handshake used when AppConfig.proxyEnabled is set. It sends a tagged header, loads the
	 * server's key material, sends the encrypted login fields, and derives session keys from the
	 * reply.
	 */
	private boolean loginLegacy(SerialCipher engine, String userName, String password)
	{
		byte[] outBuffer = new byte[5*1024];
		byte[] inBuffer1 = new byte[5*1024];
		byte[] inBuffer2 = new byte[5*1024];

		String usertag0 = "QVRFTiBDQU5BREEgVEVDSE5PTE9HSUVT";
        byte[] trailer = usertag0.getBytes();

		// The handshake runs with three times the normal timeout, and the normal value is restored
		// after success.
		comm.connection.setTimeout(20000*3);
		byte[] buffer = outBuffer;

        byte[] header = trailer;

		// The first packet body is the tag's bytes followed by AppConfig.protocolHeader.
		System.arraycopy(header, 0, buffer, 0, header.length);
		int dataLen = header.length;
        byte[] packetHeader = AppConfig.protocolHeader;
		System.arraycopy(packetHeader, 0, buffer, header.length, AppConfig.protocolHeader.length);
		dataLen += AppConfig.protocolHeader.length;

		int packetLen = digest.encode(inBuffer2, buffer, dataLen); // encode packet

		System.arraycopy(inBuffer2, 0, buffer, 0+2, packetLen);

		// The length goes little-endian in front of the body: 300 is stored as 0x2C then 0x01.
		buffer[0] = (byte) (packetLen & 0xFF);
		buffer[1] = (byte) (packetLen >>> 8);
	
		int sentByteCount = comm.connection.send(buffer, packetLen+2);

		if (sentByteCount < 0) // send client ID
		{
            showError("Error", "Send client ID error.");
			return false;
		}

		sentByteCount = comm.connection.receive(buffer, 2);

		if (sentByteCount < 0)  // receive package length
		{
            showError("Error", "Server not responding.");
			return false;
		}

		int respPackLen = (buffer[0] & 0xFF) 
				| ((buffer[1] & 0xFF) << 8);// unsigned interger

		// Replies are read into 5120-byte buffers, so any announced length above that is rejected
		// even though two bytes could announce up to 65535.
		if (respPackLen > inBuffer2.length)
		{
            showError("Error", "Server not responding.");
			return false;
		}


		sentByteCount = comm.connection.receive(inBuffer2, respPackLen);

		if (sentByteCount < 0) // receive package 
		{
            showError("Error", "Server not responding.");
			return false;
		}


		int srcLen = respPackLen;
		packetLen = respPackLen;
		try
		{
			// If decode throws, packetLen keeps respPackLen and the handshake continues with
			// whatever is in inBuffer1.
			packetLen = digest.decode(inBuffer2, inBuffer1, respPackLen); // decode package
		}
		catch (Exception e)
		{
		}
		if (packetLen < 0)
		{
            showError("Error", "Server not responding.");
			return false;
		}

        // The server's key material follows the first 256 decoded bytes, so its length is the
        // decoded length minus 256.
        int encLen = packetLen - 256;
       	System.arraycopy(inBuffer1, 0, buffer, 0, 4);
        
        int signature = ((buffer[0]) << 24) | ((buffer[1]) << 16) | ((buffer[1+1]) << 8) | (buffer[1+2]);

		engine.loadKeys(inBuffer1, 256, encLen);

		// Clears the first 128 bytes of both buffers before the login fields are built in them.
		for (int i = 0; i < 128; i++)
		{
			outBuffer[i] = 0;
			inBuffer2[i] = 0;
		}

		// Login fields start after the two-byte marker 0x00 0xFF; appendField returns the next
		// free offset after each field.
		int packetLength = 2;
		outBuffer[0] = (byte) 0x00;
		outBuffer[1] = (byte) 0xff;

		int userNameLen;
		byte[] userName1 = userName.getBytes();

		userNameLen = userName1.length;
		// Only the first 16 bytes of the username are sent, and the password below is cut the same
		// way.
		if (userNameLen > 16) userNameLen = 16;
	
		packetLength = appendField(0x01, userName1, userNameLen, outBuffer, packetLength);

		byte[] passwd = password.getBytes();
		int passwdlen = passwd.length;

		if (passwdlen > 16)
		{
			passwdlen = 16;
		}

		packetLength = appendField(0x02, passwd, passwdlen, outBuffer, packetLength);

		byte[] ba2 = new byte[6];

		// Inner call first: field 3 carries the first four address bytes, then field 4 carries six
		// zero bytes.
		packetLength = appendField(0x04, ba2, ba2.length, outBuffer, appendField(0x03, this.comm.getAddressBytes(), 4, outBuffer, packetLength));

		byte[] seed = engine.getSerialNumber();

		packetLength = appendField(0x05, seed, 20, outBuffer, packetLength);

		// Field 6 is two bytes: zero, then loginFlag.
		inBuffer2[0] = 0x00;
		inBuffer2[1] = (byte) loginFlag;

		packetLength = appendField(0x06, inBuffer2, 2, outBuffer, packetLength);

		byte addr[] = this.comm.getAddressBytes();

		// A 16-byte address is sent in full as field 7, zero-padded to 32 bytes.
		if (addr.length == 16)
		{
			byte[] baraw = new byte[32];

			System.arraycopy(addr, 0, baraw, 0, 16);

			packetLength = appendField(0x07, baraw, baraw.length, outBuffer, packetLength);
		}

        // Only a MODE_READ record adds field 8, holding the record's note bytes.
        if (appletParams!=null&&appletParams.version==DataRecord.MODE_READ)
        {
            System.out.println("Sessionid: ***");
            packetLength = appendField(0x08, appletParams.note.getBytes(), appletParams.note.length(), outBuffer, packetLength);
        }

		// A zero byte ends the field list.
		outBuffer[packetLength++] = 0;

		int encryptedLen = engine.encrypt(outBuffer, packetLength, inBuffer1, 0); // encrypt login fields


        encLen = encryptedLen;
		packetLen = digest.encode(inBuffer2, inBuffer1, encLen); // encode packet

		System.arraycopy(inBuffer2, 0, buffer, 0+2, packetLen);

		buffer[0] = (byte) (packetLen & 0xFF);
		buffer[1] = (byte) (packetLen >>> 8);
	
		sentByteCount = comm.connection.send(buffer, packetLen+2);

		if (sentByteCount < 0) // send login information
		{
            showError("Error", "Send login information error.");
			return false;
		}


		sentByteCount = comm.connection.receive(buffer, 2);

		if (sentByteCount < 0)  // receive response data length
		{
            showError("Error", "Server not responding.");
			return false;
		}

		respPackLen = (buffer[0] & 0xFF)
				| ((buffer[1] & 0xFF) << 8); // unsigned integer

		if (respPackLen > inBuffer2.length)
		{
            showError("Error", "Server not responding.");
			return false;
		}


		sentByteCount = comm.connection.receive(inBuffer2, respPackLen);

		if (sentByteCount < 0) // receive response data
		{
            showError("Error", "Server not responding.");
			return false;
		}


		encLen = respPackLen;

		packetLen = digest.decode(inBuffer2, inBuffer1, encLen);

		if (packetLen < 0)
		{
            showError("Error", "Server not responding.");
			return false;
		}
	
		// The first 64 decoded bytes are split into the session key, IV and MAC material used
		// below.
		engine.deriveSessionKeys(inBuffer1, 0, 64); // split key

		sessionKeys = new CipherKey(engine.sessionKey, engine.sessionIv, engine.sessionMac);

		aesCipher = new BlockCipher();
		aesCipher.init(1, engine.digest, 2, null); // init aes 256 cipher
		comm.connection.setTimeout(20000);

		return true;
	}

	/**
	 * Builds 1 + 12n bytes: a count byte, then per port eight bytes of portTable[i][0], bit 0 and
	 * bit 1 of portTable[i][1][0], and two zeros. With two ports that is 25 bytes, and the second
	 * entry starts at offset 13.
	 */
	private byte[] buildKeyPadTable()
	{
		int numKeys = AppState.portTable.length;
		byte[] table = new byte[1+numKeys*12];
		// The count is stored in one byte, so it is only exact for up to 255 ports.
		table[0] = (byte)numKeys;
		for (int i = 0; i < numKeys; i++)
		{
			System.arraycopy(AppState.portTable[i][0], 0, table, i*12 + 1, 8);
			table[i*12+8+1] = (byte) (AppState.portTable[i][1][0] & 1);
			table[i*12+9+1] = (byte) ((AppState.portTable[i][1][0] >> 1) & 1);
			table[i*12+10+1] = 0;
			table[i*12+11+1] = 0;
		}

		return table;
	}

	public void sendKeyPadTable()
	{
		// Sends the key pad table as command type 12.
		sendCommand(12, buildKeyPadTable());
	}

	/**
	 * Sends data to the device as a packet of the given type: [length, 11 bits][0][type][data].
	 */
	public void sendCommand(int type, byte[] table)
	{
		byte[] ikbd = new byte[4 + table.length];
		// The length counts the zero byte, the type byte and the data, and only its low 11 bits
		// are kept, so data up to 2045 bytes fits. For example, 25 bytes of data give length 27
		// and a 29-byte send.
		int length = 2 + table.length;

		ikbd[0] = (byte)(length & 0xFF);
		ikbd[1] = (byte)((length >> 8) & 0x7);
		ikbd[2] = 0x00;
		ikbd[3] = (byte)type;

		System.arraycopy(table, 0, ikbd, 4, table.length);

		int sentByteCount = comm.connection.send(ikbd, length+2);
		// A failed send is only reported; the caller gets no result back.
		if (sentByteCount < 0)
		{
           showError("Error", "Send login information error.");
			return;
		}
	}

	/**
	 * Handshake used when launchMode is 1. It encrypts the login fields with keys taken from
	 * AppState and sends one packet without reading any reply.
	 */
	private boolean loginProxied(SerialCipher engine, String userName, String password)
	{
	// With a proxy configured, the proxy string goes out raw first, followed by a 2 ms pause.
	if(AppState.isProxyEnabled()){
		byte[] buffer = AppState.proxySettings.proxyString.getBytes();
		int sentByteCount = comm.connection.send(buffer, buffer.length);
		if (sentByteCount < 0) // send proxy string
		{
           showError("Error", "Send login proxy error.");
			return false;
		}
        try
		{
			Thread.sleep(2);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

		byte[] outBuffer = new byte[5*1024];
		byte[] inBuffer1 = new byte[5*1024];
		byte[] inBuffer2 = new byte[5*1024];

		String usertag0 = "QVRFTiBDQU5BREEgVEVDSE5PTE9HSUVT";
        byte[] trailer = usertag0.getBytes();

          // The stored authentication data becomes field 8 of the login fields.
          authBlob = AppState.authData;

		// Both 256-byte key buffers are zeroed before copying, so keys shorter than 256 bytes
		// leave zero tails, and longer ones are cut to 256.
		for (int i = 0; i < 256; i++)
		{
			keyB[i] = 0;
			keyA[i] = 0;
		}
		System.arraycopy(AppState.privateKey, 0, keyB, 0, AppState.privateKey.length > 256 ? 256 : AppState.privateKey.length);
		System.arraycopy(AppState.publicKey, 0, keyA, 0, AppState.publicKey.length > 256 ? 256 : AppState.publicKey.length);

		// The session key uses keyB with two extra values: bytes 8 to 15 of keyB in a 32-byte
		// zero-padded buffer, and bytes 16 to 19 in reverse order.
		byte[] buf32 = new byte[32];
		System.arraycopy(keyB, 8, buf32, 0, 8);
		byte[] buf4 = new byte[4];
		buf4[0] = keyB[16+3];
		buf4[1] = keyB[16+2];
		buf4[2] = keyB[16+1];
		buf4[3] = keyB[16];
		sessionKeys = new CipherKey(keyB, buf32, buf4);

		aesCipher = new BlockCipher();

		// The AES key is keyB bytes 20 to 51.
		System.arraycopy(keyB, 20, buf32, 0, 32);
		aesCipher.init(1, buf32, 2, null); // init aes 256 cipher

        int dataLength;
		int packetLength, encryptedLen;
      
		outBuffer[0] = 0x00;
		outBuffer[1] = (byte) 0xff;
		packetLength = 2;

		int userNameLen;
		byte[] userName1 = userName.getBytes();

		userNameLen = userName1.length;
		if (userNameLen > 16) userNameLen = 16;
	
		packetLength = appendField(0x01, userName1, userNameLen, outBuffer, packetLength);

		byte[] passwd = password.getBytes();
		int passwdlen = passwd.length;

		if (passwdlen > 16)
		{
			passwdlen = 16;
		}

		packetLength = appendField(0x02, passwd, passwdlen, outBuffer, packetLength);

		byte[] ba2 = new byte[6];

		packetLength = appendField(0x04, ba2, ba2.length, outBuffer, appendField(0x03, this.comm.getAddressBytes(), 4, outBuffer, packetLength));

		byte[] seed = engine.getSerialNumber();
		packetLength = appendField(0x05, seed, 20, outBuffer, packetLength);

		inBuffer2[0] = 0x00;
		inBuffer2[1] = loginFlag;

		packetLength = appendField(0x06, inBuffer2, 2, outBuffer, packetLength);

		byte addr[] = this.comm.getAddressBytes();
		if (addr.length == 16)
		{
			byte[] baraw = new byte[32];
			System.arraycopy(addr, 0, baraw, 0, 16);
			packetLength = appendField(0x07, baraw, baraw.length, outBuffer, packetLength);
		}

		packetLength = appendField(0x08, authBlob, authBlob.length, outBuffer, packetLength);

        outBuffer[packetLength++] = 0;

        dataLength = packetLength;

        // The fields are encrypted twice: first with the session key, then with AES over that
        // result.
        encryptedLen = sessionKeys.encrypt(inBuffer1, 0, outBuffer, 0, dataLength); // encrypt login fields

        encryptedLen = aesCipher.encrypt(inBuffer1, encryptedLen, outBuffer);

		byte[] hdr = "QVRFTiBDQU5BREEgVEVDSE5PTE9HSUVT".getBytes();
		
		int position;

		// The packet body is the tag, an eight-byte block, 32 bytes of keyA, and the ciphertext.
		// With the 32-character tag, the ciphertext starts at offset 72.
		System.arraycopy(hdr, 0, inBuffer1, 0, hdr.length);

		position = hdr.length;
		for (int i = 0; i < 8; i++)
		{
			inBuffer1[position + i] = 0;
		}

		// In the eight-byte block, only byte 0 (set to 1) and byte 3 (set to 60) are nonzero.
		inBuffer1[position] = 0x01;
		inBuffer1[position + 3] = 60;

		position += 8;

		System.arraycopy(keyA, 0, inBuffer1, position, 32);
		position += 32;

		System.arraycopy(outBuffer, 0, inBuffer1, position, encryptedLen);

		packetLength = position + encryptedLen;

		int packetLen = digest.encode(outBuffer, inBuffer1, packetLength);

        System.arraycopy(outBuffer, 0, inBuffer1, 2, packetLen);
        inBuffer1[0] = (byte) (packetLen & 0xFF);
        inBuffer1[1] = (byte) (packetLen >>> 8);

		// Four 0xFF bytes come before the length-prefixed packet; copying packetLen+2 bytes at
		// offset 4 fills the buffer exactly.
		byte[] rawBuf = new byte[2+4+packetLen];

		rawBuf[0] = (byte)0xff;
		rawBuf[1] = (byte)0xff;
		rawBuf[2] = (byte)0xff;
		rawBuf[3] = (byte)0xff;

		System.arraycopy(inBuffer1, 0, rawBuf, 4, packetLen+2);


		int sentByteCount = comm.connection.send(rawBuf, rawBuf.length);
		if (sentByteCount < 0)
		{
           showError("Error", "Send login information error.");
			return false;
		}

		// Success here only means the send worked; loggedIn is set only on this path.
		loggedIn = true;

		comm.connection.setTimeout(20000);

		return true;
	}

	/**
	 * Writes the field tag and dataLen bytes starting at position, and returns the next free
	 * offset. Tags below 3 get a zero terminator: tag 1 with "ab" at position 2 writes 1, 'a',
	 * 'b', 0 and returns 6. outBuf must have room.
	 */
	int appendField(int field, byte[] data, int dataLen, byte[] outBuf, int position)
	{
		outBuf[position] = (byte) field;
		++position;
		System.arraycopy(data, 0, outBuf, position, dataLen);
		position += dataLen;

		if (field < 3)
		{
			outBuf[position] = 0;
			++position;
		}

		return position;
	}
	

	byte authBlob[] = null;
	byte[] keyA = new byte[256];
	byte[] keyB = new byte[256];
	public boolean loggedIn = false;
	public boolean stopped = false;

	/**
	 * Picks the handshake: launchMode 1 uses the proxied path, otherwise AppConfig.proxyEnabled
	 * selects the legacy one, and otherwise the exchange below runs. A false result or an
	 * exception makes init fail the login.
	 */
	private boolean login(String userName, String password)
    {
        byte[] outBuffer = new byte[5*1024];
        byte[] inBuffer1 = new byte[5*1024];
        byte[] inBuffer2 = new byte[5*1024];

		this.comm.connection.setTimeout(20000);

		digest.setSize(3968);

		SerialCipher engine;
		// The server key bytes are passed to SerialCipher only when set; otherwise it gets null.
		if (serverKey != null)
		{
			engine = new SerialCipher(clientKey, serverKey.getBytes(), loginFlag);
		}
		else
		{
			engine = new SerialCipher(clientKey, null, loginFlag);
		}


		if (launchMode == 1)
		{
			return loginProxied(engine, userName, password); 
		}

		if (AppConfig.proxyEnabled)
		{
			return loginLegacy(engine, userName, password); 
		}


		// The first packet carries the key block from computeKeyBlock, framed like every other
		// handshake packet.
		int packetLen;
        packetLen = engine.computeKeyBlock(inBuffer1, 0);
        packetLen = digest.encode(inBuffer2, inBuffer1, packetLen); // encode packet

        System.arraycopy(inBuffer2, 0, outBuffer, 0+2, packetLen);
        outBuffer[0] = (byte) (packetLen & 0xFF);
        outBuffer[1] = (byte) (packetLen >>> 8);
	
		int sentByteCount = comm.connection.send(outBuffer, packetLen+2);

		if (sentByteCount < 0) // Send client ID
		{
            showError("Error", "Send client ID error.");
			return false;
		}

		sentByteCount = comm.connection.receive(outBuffer, 2);

		if (sentByteCount < 0)  // receive package length
		{
            showError("Error", "Server not responding.");
			return false;
		}
		int respPackLen = (outBuffer[0] & 0xFF) 
				| ((outBuffer[1] & 0xFF) << 8);// unsigned interger

		if (respPackLen > inBuffer2.length)
		{
            showError("Error", "Server not responding.");
			return false;
		}


		sentByteCount = comm.connection.receive(inBuffer2, respPackLen);

		if (sentByteCount < 0) // receive server response
		{
            showError("Error", "Server not responding.");
			return false;
		}

		int encLen = respPackLen;
		packetLen = digest.decode(inBuffer2, inBuffer1, encLen); // decode package
		if (packetLen < 0)
		{
            showError("Error", "Server not responding.");
			return false;
		}

		// The decoded reply must pass the engine's check against AppConfig.colorDepth, otherwise
		// the server is rejected.
		if (!engine.verify(inBuffer1, 0, packetLen, AppConfig.colorDepth))
		{
			showError("Error", "Invalid server.");
			return false;
		}

		// A second server packet follows; after decoding it is loaded as key material.
		if (comm.connection.receive(outBuffer, 2) < 0)  // receive public key package length
		{
			showError("Error", "Receive public key error.");
			return false;
		}

        respPackLen = (outBuffer[0] & 0xFF) | ((outBuffer[1] & 0xFF) << 8); // calculate package length
        if (respPackLen > inBuffer2.length)
        {
            showError("Error", "Server not responding.");
            return false;
        }
        sentByteCount = comm.connection.receive(inBuffer2, respPackLen);

		if (sentByteCount < 0) // receive public key
		{
            showError("Error", "Server not responding.");
			return false;
		}

		try
		{
			packetLen = digest.decode(inBuffer2, inBuffer1, respPackLen); // decode package
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

		if (packetLen < 0)
		{
			showError("Error", "Server not responding.");
			return false;
		}
		encLen = packetLen;

		engine.loadKeys(inBuffer1, 0, encLen);

		byte[] bufUserName = new byte[16];
		byte[] bufPassword = new byte[64];
		int i;

		for (i = 0; i < 16; i++)
		{
			bufUserName[i] = 0;
		}

		for (i = 0; i < 64; i++)
		{
			bufPassword[i] = 0;
		}

		// Each character keeps only its low eight bits. A username longer than 16 characters, or a
		// password longer than 58, overruns these buffers; the resulting exception reaches init as
		// a failed login.
		for (i = 0; i < userName.length(); i++)
		{
            bufUserName[i] = (byte) userName.charAt(i);
		}

		for (i = 0; i < password.length(); i++)
		{
			bufPassword[i] = (byte) password.charAt(i);
		}
	
		byte addr[] = this.comm.getAddressBytes();
	
		// After the password come 0, 64 and four address bytes: a 5-character password fills
		// indexes 0 to 10.
		bufPassword[i++] = 0;
		bufPassword[i++] = 64;

		bufPassword[i++] = addr[0];
		bufPassword[i++] = addr[1];
		bufPassword[i++] = addr[2];
		bufPassword[i++] = addr[3];

        packetLen = engine.decryptKeys(inBuffer1, 0, bufUserName, bufPassword); // encrypt userName & password

        packetLen = digest.encode(inBuffer2, inBuffer1, packetLen); // encode packet

        System.arraycopy(inBuffer2, 0, outBuffer, 0+2, packetLen);

        outBuffer[0] = (byte) (packetLen & 0xFF);
        outBuffer[1] = (byte) (packetLen >>> 8);

	
		sentByteCount = comm.connection.send(outBuffer, packetLen+2);

		if (sentByteCount < 0) // Send login information
		{
            showError("Error", "Send client ID error.");
			return false;
		}

		sentByteCount = comm.connection.receive(outBuffer, 2);

		if (sentByteCount < 0)  // receive response data length
		{
            showError("Error", "Server not responding.");
			return false;
		}
		respPackLen = (outBuffer[0] & 0xFF) 
				| ((outBuffer[1] & 0xFF) << 8); // unsigned integer

		if (respPackLen > inBuffer2.length)
		{
            showError("Error", "Server not responding.");
			return false;
		}


		sentByteCount = comm.connection.receive(inBuffer2, respPackLen);

		if (sentByteCount < 0) // receive response data
		{
            showError("Error", "Server not responding.");
			return false;
		}

		encLen = respPackLen;
		packetLen = digest.decode(inBuffer2, inBuffer1, encLen);

		if (packetLen < 0)
		{
			showError("Error", "Server not responding.");
			return false;
		}
	
		// Session keys come from the first 64 bytes of the final decoded reply, as in the legacy
		// path.
		engine.deriveSessionKeys(inBuffer1, 0, 64); // split key

		sessionKeys = new CipherKey(engine.sessionKey, engine.sessionIv, engine.sessionMac);

		aesCipher = new BlockCipher();
		aesCipher.init(1, engine.digest, 2, null); // init aes 256 cipher

        return true;
    }

    /**
     * Does nothing once stopped is set. Otherwise it reports the message to the setting listener
     * under launchArg, shows it unless launchMode is 1, and always restores the video mode.
     */
    public void showError(String title, String message)
    {
       if (stopped) return;
        
        SettingsRegistry.settingListener.setValueWithText(launchArg, 0, message);
        
		if (launchMode != 1)
		{
			// Primary mode shows a modal dialog over the main frame, or over a new frame if none
			// exists yet; secondary mode shows the text in LoginApplet.
			if (runMode == RUN_MODE_PRIMARY)
			{
				JFrame frame;
				if (ViewerWindow.getMainFrame() != null)
				{
					frame = ViewerWindow.getMainFrame();
				}
				else
				{
					frame = new JFrame();
				}
				JOptionPane.showMessageDialog(frame, message, title, JOptionPane.ERROR_MESSAGE);
			}
			else
			{
				LoginApplet.getInstance().showMessage(message);
			}
		}
        resetVideoMode();
    }

    public void resetVideoMode()
    {
        // Before init creates the input handler there is no mode data, so nothing is restored.
        if (inputHandler == null) return;
        VModeData.restore(inputHandler.modeData);
    }

    /**
     * Sends data after a six-byte header: a length byte equal to length+4, then 0, 0, 3, 0, 0. For
     * example, 32 bytes give a length byte of 36 and 38 bytes sent. The single length byte is
     * exact only up to 251 bytes of data.
     */
    public void sendRaw(byte[] data, int length)
    {
		if (data == null) return;
		if (length <= 0) return;

		int len = length+4;
		byte out[] = new byte[length+50];

		int pos = 0;
		out[pos] = (byte)len;
		out[pos+1] = 0;

		pos += 2;
		out[pos+0] = (byte)0;
		out[pos+1] = 3;

		pos += 2;
		out[pos+0] = 0;
		out[pos+1] = 0;

		pos += 2;
		System.arraycopy(data, 0, out, pos, length);

		// Sends through the static instance's connection, not necessarily this object's own.
		instance.comm.connection.send(out, pos+length);
    }

    public static void sleepQuietly(int i)
    {
        try
        {
            Thread.sleep(i);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    String javaVersion;
    boolean javaVersionOk;

    /**
     * A serverMode session is always interactive. Otherwise debug defaults for the port and
     * credentials apply only when debug logging is on and accept has not supplied parameters.
     */
    public void configureMode()
    {
		if (serverMode) 
		{
			interactive = true;
			loginFlag = (byte)loginFlags;
			return;
		}

        if (!debugLogging) return;
        if (loginDone) return;

		interactive = true;
		loginFlag = (byte)loginFlags;

		serverPort = 9000;
		userName = "user01";
		userName = "administrator";
		password = "password";

		// the shell's port; started on its own (nothing set), the port above
		if (AppState.port != 0)
			serverPort = AppState.port;
    }

	/**
	 * Runs only with debug logging on, which the constructor's mode 1 ensures. It shows a fresh
	 * splash in primary mode, stores the host and window size, and starts setup through
	 * notifyChanged.
	 */
	void startSession(String server, int width, int height, String pstr)
	{
		if (!debugLogging) return;
		NewLogo splashLogo = new NewLogo();
		if (runMode == RUN_MODE_PRIMARY)
		{
			splashLogo.setSplashVisible(true);
		}
		this.splashLogo = splashLogo;
		System.out.println("You need to copy image file to the class directory:");
		serverHost = server;
		windowWidth = width;
		windowHeight = height;
		notifyChanged();
	}

	/**
	 * Starts an interactive session to the given host with a zero window size, reporting progress
	 * through LoginApplet.
	 */
	void startWithHost(String server)
	{
		interactive = true;
		LoginApplet.getInstance().showMessage("Init...");
		serverHost = server;
		windowWidth = 0;
		windowHeight = 0;
        notifyChanged();
	}

	AudioPlayer loader;

	/**
	 * The value 1 selects the proxied handshake and hides error dialogs in showError.
	 */
	public static int launchMode = 0;
	/**
	 * Identifies this client to the setting listener when showError reports a message.
	 */
	public int launchArg = -1;

    public static void main(String args[])
    {
		 launch(args, 0);
    }

    /**
     * Sets the Metal look and feel and starts a session. Without arguments a built-in host is
     * used; with more than two arguments the second and third are parsed as the window width and
     * height.
     */
    public static void launch(String args[], int argCode)
    {
        try
        {
            serverMode = false;

			Map map = new HashMap();
			byte pk1[] = new byte[2];
			byte pk2[] = new byte[2];
			pk2[0] = 1;
			pk1[0] = 1;
			pk2[1] = 2;
			pk1[1] = 2;

			map.put(FileTransfer.hexOrEmpty(pk1), new Integer(5));
			map.put(FileTransfer.hexOrEmpty(pk2), new Integer(6));

			// Set Java look and feel
			UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
        }
        catch(Exception exception)
        {
            System.out.println("Set default LaF failed");
        }

		String server;
		if (args.length < 1)
		{
            System.out.println("Usage Java JCs9k [Host] {[screen width] [screen height]}");
			server = "10.0.0.50";
		}
		else
		{		
			server = args[0];
		}

        JCs9k demo = new JCs9k();
        demo.launchArg = argCode;
		System.out.println("Host="+server);
		if (args.length > 2)
		{
        	demo.startSession(server, Integer.parseInt(args[1]), Integer.parseInt(args[2]), null);
		}
		else
		{
        	demo.startSession(server, 0, 0, null);
		}
    }


	/**
	 * Prints the JVM's maximum, total and free memory in bytes.
	 */
	public static void printMemory()
	{
		long total = Runtime.getRuntime().totalMemory(); 
		long free = Runtime.getRuntime().freeMemory(); 
		long max = Runtime.getRuntime().maxMemory();
		System.out.println("Max mem:" + max + ", total mem:" + total + ",free mem:" + free
							);

	}
}
