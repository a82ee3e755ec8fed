/*
 * Connects a terminal Viewer to a ClientConnection. It acts as the client port the connection
 * drives and as the callback the viewer reports to. The order of calls matters. setListener must
 * supply the connection before any method that sends commands or applies state. createViewer must
 * build the viewer before anything that touches its frame. openPort stores the session's key
 * bytes, which readPort hands back and invoke uses to label the window. handleAction turns toolbar
 * commands into viewer commands or parameter changes. invoke reacts to the viewer's numbered
 * events, some of which end the process.
 */
package unnamed;

import aten.AppState;
import aten.BinaryCodec;
import aten.ClientConnection;
import aten.ClientPort;
import aten.CC2000Client.CC2000ClientHandler;
import aten.Macro.MacroModFrame;
import aten.OSDToolBar.OSDButton;
import aten.OSDToolBar.OSDToolBar;
import aten.SNSettings.TerminalSettingsDialog;
import aten.Setting.SettingsRegistry;
import aten.utils.ModeStore;

import de.welvalor.jta.Viewer;
import de.welvalor.jta.ViewerCallback;

import java.awt.event.ActionEvent;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class TerminalViewer implements ClientPort, ViewerCallback {
    /**
     * The handle given by setMode, sent with each command. It stays -1 until setMode runs.
     */
    private int handle = -1;
    private ClientConnection device;
    public Viewer viewer;
    /**
     * The window-point bytes stored by the scale command while the frame was decorated. The next
     * scale on an undecorated frame applies them again.
     */
    private byte[] savedFrameState = null;
    /**
     * 16 bytes, null until openPort copies them in. Together with secondKey, it decides whether
     * readPort succeeds.
     */
    public byte[] firstKey = null;
    /**
     * 8 bytes, null until openPort runs.
     */
    public byte[] secondKey = null;

    @Override
    public int update(Object object) {
        return 0;
    }

    @Override
    public int start() {
        return 0;
    }

    @Override
    public int stop() {
        return 0;
    }

    public JFrame getFrame() {
        return viewer.getRootFrame();
    }

    @Override
    public int setMode(int handle) {
        this.handle = handle;
        return 0;
    }

    @Override
    public int getMode() {
        return handle;
    }

    @Override
    public int setServerName(String s) {
        return 0;
    }

    @Override
    public int setServerPort(String s) {
        return 0;
    }

    /**
     * The arrays are allocated on the first call and reused after that. The inputs must hold at
     * least 16 and 8 bytes, or arraycopy throws. Returns 0 even when sending fails.
     */
    @Override
    public int openPort(byte[] firstKeyBytes, byte[] secondKeyBytes, byte[] authKey, String sessionName, String sessionInfo) {
        if(this.firstKey == null) {
            this.firstKey = new byte[16];
        }
        if(this.secondKey== null) {
            this.secondKey= new byte[8];
        }

        System.arraycopy(firstKeyBytes, 0, this.firstKey, 0, 16);
        System.arraycopy(secondKeyBytes, 0, this.secondKey, 0, 8);

        // Applies the auth bytes to the viewer frame before the open command goes out.
        this.notifyOpen(true, authKey);
        try {
            // Command 8 carries the 16 first-key bytes followed by the frame's window-point bytes.
            device.sendCommand(handle, 8, BinaryCodec.concat(firstKeyBytes, this.getLocationBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Returns -1 before openPort has run. Otherwise it fills the first 16 bytes of data and the
     * first 8 of iv, which must be at least that long.
     */
    @Override
    public int readPort(byte[] data, byte[] iv) {
        if (secondKey == null || firstKey == null) {
            return -1;
        }

        System.arraycopy(firstKey, 0, data, 0, 16);
        System.arraycopy(secondKey, 0, iv, 0,8);

        return 0;
    }

    @Override
    public int refresh() {
        return 0;
    }

    /**
     * Returns whatever the connection's applyState returns for the viewer's root frame.
     */
    @Override
    public int notifyOpen(boolean apply, byte[] keyBytes) {
        return this.device.applyState(this.viewer.getRootFrame(), 2, apply, keyBytes);
    }

    @Override
    public int release() {
        return 0;
    }

    /**
     * System.exit does not return, so the return statement is never reached.
     */
    @Override
    public int reset() {
        System.exit(0);
        return 0;
    }
    @Override
    public int setListener(ClientConnection device) {
        this.device = device;
        return 0;
    }
    /**
     * Builds a 24-byte packet with two zero ints at offsets 0 and 4, then 16 key bytes at offset
     * 8. It sends the packet as command 6 and returns -1 if sending throws.
     */
    @Override
    public int capturePort(byte[] keyBytes, byte[] extraBytes, int one, int two) {
        byte[] packet = new byte[24];

        BinaryCodec.putInt(packet, 0, 0);
        BinaryCodec.putInt(packet, 4, 0);
        System.arraycopy(keyBytes, 0, packet, 8, 16);
        try {
            this.device.sendCommand(this.handle, 6, packet);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }
    @Override
    public byte[] getLocationBytes() {
        return this.device.getWindowPoint(viewer.getRootFrame());
    }
    /**
     * The parameter must be an ActionEvent, or the cast throws. Unknown commands change nothing.
     * The method returns 0 whenever the process does not exit.
     */
    @Override
    public int handleAction(Object param1) {
        ActionEvent event = (ActionEvent) param1;
        String command = event.getActionCommand();
        if(command.equals("Exit")) {
            // The setting text is updated before the process exits.
            SettingsRegistry.settingListener.setText(0, "osd");
            System.exit(0);
        } else if (command.equals("TSettings")) {
            TerminalSettingsDialog.getInstance().showDialog(true);
        } else if(command.equals("scale")) {
            JFrame frame = viewer.getRootFrame();
            byte[] state = null;
            // An undecorated frame gets back the point stored earlier, or four zero bytes if none
            // was stored.
            if (frame.isUndecorated()) {
                byte i = 0;
                if (savedFrameState == null) {
                    state = new byte[4];

                    for (i = 0; i < 4; ++i) {
                        state[i] = 0;
                    }
                } else {
                    state = savedFrameState;
                }
            } else {
                byte i = 0;
                state = new byte[4];

                for (i = 0; i < 4; ++i) {
                    // ~0 is -1, so each byte is 0xFF.
                    state[i] = ~0;
                }

                // Stores the current point before the state changes, so the next scale can restore
                // it.
                byte[] frameState = device.getWindowPoint(frame);
                savedFrameState = frameState;
            }
            device.applyState(frame, 2, true, state);
        } else if (command.equals("copy")) {
            viewer.sendCommand("Copy", null);
        } else if (command.equals("copyAll")) {
            viewer.sendCommand("Copy All", null);
        } else if(command.equals("paste")) {
            viewer.sendCommand("Paste", null);
        } else if (command.equals("log_on")) {
            // Logging appends to OSDToolBar.logFile instead of overwriting it.
            Properties properties = new Properties();
            properties.put("Logfile.filename", OSDToolBar.logFile);
            properties.put("Logfile.conflict", "append");
            properties.put("Logfile.enable", "on");
            viewer.changeParameters(properties);
        } else if(command.equals("log_off")) {
            Properties properties = new Properties();
            properties.put("Logfile.enable", "off");
            properties.put("Logfile.filename", "");
            properties.put("Logfile.conflict", "append");
            viewer.changeParameters(properties);
            // Runs after the viewer has been told to stop logging.
            ModeStore.appendLogFile();
        } else if(command.equals("importData")) {
            JFileChooser chooser = new JFileChooser();
            chooser.setCurrentDirectory(null);
            // Mode 0 is FILES_ONLY. A null current directory makes the chooser open at the user's
            // default directory.
            chooser.setFileSelectionMode(0);
            int returnValue = chooser.showOpenDialog(null);
            if (returnValue == JFileChooser.APPROVE_OPTION) {
                viewer.sendCommand("Import", chooser.getSelectedFile().getPath());
            }
        } else if (command.equals("encode")) {
            this.showEncodingDialog();
        } else if (command.equals("reset")) {
            viewer.sendCommand("Reset Terminal", null);
        } else if (command.equals("sendBrk")) {
            viewer.sendCommand("Send Break", null);
        } else if (command.equals("broadcast")) {
            // Acts only when the source is an OSDButton. Its tooltip chooses the action:
            // "Broadcast On" turns broadcast on, and any other tooltip turns it off and reports
            // status 1001 to the toolbar.
            if(event.getSource() instanceof OSDButton) {
                if(((OSDButton) event.getSource()).getTooltip().equals("Broadcast On")) {
                    viewer.sendCommand("Broadcast on", null);
                } else {
                    viewer.sendCommand("Broadcast off", null);
                    OSDToolBar.getInstance().onStatusCode(1001, 0);
                }
            }
        }

        return 0;
    }

    private void showEncodingDialog() {
        JPanel panel = new JPanel();

        String[] encodings = {
                "System Default",
                "ISO-8859-1",
                "ISO-8859-15",
                "Big5",
                "EUC-KR",
                "GB18030",
                "Shift-JIS",
                "US-ASCII",
                "UTF-8",
                "UTF-16BE",
                "UTF-16LE"
        };

        JComboBox<String> box = new JComboBox<>(encodings);
        // Editable, so the user can type a name that is not in the list. Index -1 starts with
        // nothing selected.
        box.setEditable(true);
        box.setSelectedIndex(-1);

        // Shows the stored encoding, or the JVM default when none is stored.
        Object encoding = SettingsRegistry.videoSettings.teminalProps.get("Terminal.encoding");
        if(encoding == null) {
            encoding = Charset.defaultCharset().name();
        }

        panel.add(new JLabel("Replace current encoding   < " + encoding + " >  with"));
        panel.add(box);

        // ask the user for the replacement encoding
        int res = JOptionPane.showConfirmDialog(null, panel, "Encoding",
                JOptionPane.OK_CANCEL_OPTION);
        if (res == JOptionPane.OK_OPTION) {
            String charset;

            // Index 0 is "System Default", mapped to the JVM default name. A typed name arrives as
            // the selected item.
            if (box.getSelectedIndex() == 0) {
                charset = Charset.defaultCharset().name();
            } else {
               charset = (String) box.getSelectedItem();
            }

            try {
                // An unsupported name, or no selection, leaves everything unchanged. A malformed
                // name such as "bad name" makes isSupported throw IllegalCharsetNameException,
                // which is caught below with the same result.
                if (charset != null && !charset.isEmpty() && Charset.isSupported(charset)) {
                    Properties teminalProps = new Properties();
                    teminalProps.put("Terminal.encoding", charset);

                    // Both the stored settings and the running viewer get the new encoding.
                    SettingsRegistry.videoSettings.teminalProps.put("Terminal.encoding", charset);
                    viewer.changeParameters(teminalProps);
                }
            } catch (IllegalCharsetNameException e) {
            }
        }
    }

    public int createViewer() {
        JFrame frame = new JFrame("title");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.pack();

        Properties properties = new Properties();

        properties.put("Applet.detach.title", "Console Viewer");
        properties.put("Applet.detach.visible", "false");
        properties.put("Socket.host", AppState.host);
        properties.put("Socket.port", String.valueOf(AppState.port));

        // Credentials are split on a one-character string holding byte 127. That character is not
        // a regex metacharacter, so split treats it literally.
        byte[] delim = new byte[1];
        delim[0] = (byte) 127;
        String delimiter = new String(delim);

        // For example, "a" + delimiter + "b" gives Socket.user "a" and Socket.preuser "b". "a" +
        // delimiter gives only Socket.user, because split drops trailing empty strings.
        if (AppState.userNames != null) {
            String[] paramArray = AppState.userNames.split(delimiter);
            if (paramArray.length >= 1) {
                properties.put("Socket.user", paramArray[0]);
            }
            if (paramArray.length >= 2) {
                properties.put("Socket.preuser", paramArray[1]);
            }
        }
        if(AppState.passwords != null) {
            String[] paramArray = AppState.passwords.split(delimiter);
            if(paramArray.length >= 1) {
                properties.put("Socket.password", paramArray[0]);
            }
            if(paramArray.length >= 2) {
                properties.put("Socket.prepassword", paramArray[1]);
            }
        }

        // 101 selects Telnet, 102 selects SSH1, and any other value selects SSH.
        String protocol = AppState.protocolType == 101 ? "Telnet" : (AppState.protocolType == 102 ? "SSH1" : "SSH");

        properties.put("Socket.protocol", protocol);

        boolean proxyEnabled = AppState.isProxyEnabled();
        properties.put("Socket.proxytype", proxyEnabled ? "1" : "0");
        properties.put("Socket.proxyString", proxyEnabled ? (AppState.proxySettings.proxyString) : "");

        properties.put("Applet.detach.menuBar", "false");

        viewer = new Viewer();
        CC2000ClientHandler.getInstance().viewer = viewer;
        // Stored terminal properties are copied over the values built above, so a stored key such
        // as Socket.host replaces the one taken from AppState.
        this.copyProperties(properties, SettingsRegistry.videoSettings.teminalProps);
        // The viewer is initialized with this object as its callback, so the port and callback
        // methods can run from here on.
        viewer.initialize(this, properties);
        viewer.start();
        properties.put("JSch.StrictHostKeyChecking", "no");
        return 1;
    }

    @Override
    public void macroRecord(byte[] data) {
        MacroModFrame.getInstance().record(data);
    }

    @Override
    public void setStatus(int param1, int param2) {
        OSDToolBar.getInstance().onStatusCode(param1, param2);
    }

    /**
     * values must have at least three elements. A third element above 0 turns the toolbar's
     * broadcast state on; any other value turns it off.
     */
    @Override
    public void startAgent(String s, int[] values) {
        if(values[2] > 0) {
            OSDToolBar.getInstance().setBroadcastState(true);
        } else {
            OSDToolBar.getInstance().setBroadcastState(false);
        }
    }

    /**
     * Event 1 registers the OSD callback, initializes and shows the port, then titles the window
     * with the port label. Event 2 saves settings, sends command 3 and exits. Events 3 and 4 send
     * flag 1 or 0. Other values do nothing.
     */
    @Override
    public void invoke(int param1) {
        switch (param1) {
            case 1:
                SettingsRegistry.settingListener.setVideoView(0, new OsdSettingsCallback());
                this.device.initialize(this.handle);
                this.device.showPort(firstKey);
                String prefix = "";
                if(AppState.titlePrefixes != null) {
                    prefix = AppState.titlePrefixes[0];
                }
                // The label is looked up from firstKey, so openPort must have stored it before
                // event 1 arrives.
                String title = this.device.getPortLabel(firstKey);
                viewer.getRootFrame().setTitle(title);
                break;
            case 2:
                ModeStore.save(SettingsRegistry.videoSettings);
                try {
                    this.device.sendCommand(handle, 3, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.exit(0);
                break;
            case 3:
                this.sendFlag((byte)1);
                break;
            case 4:
                this.sendFlag((byte)0);
        }

    }

    /**
     * Sends command 0x15 (21) with a one-byte payload. Failures are printed, not returned.
     */
    private void sendFlag(byte flag) {
        byte[] bFlag = new byte[1];

        bFlag[0] = flag;
        try {
            this.device.sendCommand(this.handle, 0x15, bFlag);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Copies each string-keyed entry from source into dest, replacing any entry already there with
     * the same key.
     */
    private void copyProperties(Properties dest, Properties source) {
        Object[] props = source.stringPropertyNames().toArray();

        for(int i = 0; i < props.length; ++i) {
            dest.put(props[i], source.get(props[i]));
        }
    }
}
