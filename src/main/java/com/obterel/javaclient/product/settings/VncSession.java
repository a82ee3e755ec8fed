/*
 * Drives one remote-console session over a TCP socket using an RFB-style protocol. loginServer
 * connects, checks the 12-byte version banner and sets up RC4 ciphers, either through an RSA key
 * exchange or from Base64 key material in the login info. It then authenticates, reads the server
 * init and starts run on its own thread. run reads message types in a loop: it decodes encrypted
 * video rectangles into the listener's image, handles user-list, keyboard-lock, server-event and
 * framed 0xd6 messages, and logs out when the stream fails. Keyboard, mouse and setting packets go
 * out through synchronized write helpers, so RC4 keystream use and socket writes keep one order.
 */
package com.obterel.javaclient.product.settings;

import com.obterel.javaclient.ChannelInfo;
import com.obterel.javaclient.MacroManager;
import com.obterel.javaclient.VmMessage;
import com.obterel.javaclient.Listener;
import com.obterel.javaclient.AppletParams;
import com.obterel.javaclient.InputEvent;
import com.obterel.javaclient.ConnectionInfo;
import com.obterel.javaclient.RawSecretKey;
import com.obterel.javaclient.DecodedBlockListener;
import com.obterel.javaclient.Macro;
import com.obterel.javaclient.ClientContext;
import com.obterel.javaclient.TVWallEvent;
import com.obterel.javaclient.InputReport;
import com.obterel.javaclient.DongleMessage;
import com.obterel.javaclient.VideoMode;
import com.obterel.javaclient.ProductInterface;
import com.obterel.javaclient.ProductListener;
import com.obterel.javaclient.AppState;
import com.obterel.javaclient.LoginInfo;
import com.obterel.javaclient.ServerListInterface;
import com.obterel.javaclient.KeyCodeTable;
import com.obterel.javaclient.DataReader;
import com.obterel.javaclient.Base64;
import com.obterel.javaclient.SystemUtils;
import com.obterel.javaclient.RsaHelper;
import com.obterel.javaclient.WaitDialog;

import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.util.Formatter;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Also serves as the DecodedBlockListener of its own BlockImageDecoder, so onEvent calls from
 * decoding come back here and decide how readRectangle reports the changed area.
 */
public class VncSession implements DecodedBlockListener, ProductInterface, Runnable {

    private static final boolean ready = true;
    /**
     * Passed to every ProductListener callback so the listener can tell which product raised the
     * event; set once in init.
     */
    private int productIndex;
    private ServerListInterface serverList = null;
    private String lastError = "";
    /**
     * Login details of the current connection; getServerInfo returns them and dealVMCommand reuses
     * their host for the VM channel.
     */
    private LoginInfo serverInfo;
    private Socket socket;
    /**
     * Reader over the socket; handleMessage can push decoded bytes back into it with pushBytes, so
     * run then reads them as if they had come from the socket.
     */
    private DataReader input;
    private DataOutputStream output;
    /**
     * True before login and after logout; logoutServer checks it so the reader thread's final call
     * and a user's call do not both tear the session down.
     */
    private boolean loggedOut;
    private String username;
    String password;
    /**
     * Set by handshakeVersion: true when the server's three-digit minor version matches the one
     * requested; initSession sends the language message (type 11) only when it is true.
     */
    private boolean legacyAuth = true;
    /**
     * Reset to -1; after login it holds bits 8..15 of the status word and marks the user's own
     * entry in readUserList.
     */
    private int userId;
    /**
     * Bits 16..31 of the login status word; bit 0x80 must be set or authenticateUser refuses the
     * login.
     */
    private int loginFlags;
    /**
     * Read byte-reversed from the server after a successful login and handed to
     * ConnectionThread.connect when the VM channel opens.
     */
    private int sessionKey;
    Cipher encryptCipher;         // cipher for sending data to server
    /**
     * Decrypts server-to-client data: the 16-byte rectangle key, server events and framed messages
     * with the high type bit. As an RC4 stream it must see the bytes in exactly the order the
     * server encrypted them.
     */
    private Cipher decryptCipher;
    /**
     * Initialised only in authenticateUser with the key received there; readRectangle uses
     * doFinal, which returns the cipher to its initial state, so each rectangle starts the
     * keystream again.
     */
    private Cipher sessionCipher; // cipher for receiving rfb rectangles
    private ProductListener productListener;
    /**
     * Created anew in initSession. sendData checks isEnabled(2) on it to choose between raw writes
     * and framed blocks, and handleMessage types 1 and 2 configure it and decode through it.
     */
    private Listener translator = null;
    /**
     * Minor version written back in the banner: 123 for the RSA path and 456 when the login info
     * carries key material; authenticate sets it before handshakeVersion runs.
     */
    private int protocolMinor = 123;
    private ViewState videoState = new ViewState();
    private CommandSender messageSender = new CommandSender(this);
    /**
     * 1 while video runs: each finished framebuffer update then requests the next incremental
     * update of the whole screen. 0 stops that request loop.
     */
    private int videoActive = 0;
    /**
     * Shared receive buffer, grown by ensureBuffer and never shrunk; rectangles, framed messages,
     * user names and config blobs are all read into it on the reader thread.
     */
    private byte[] buffer = null;
    private BlockImageDecoder videoRenderer;
    /**
     * Filled from message type 7; validatePassword reads its status byte as the minimum length and
     * its kind byte as character-class flags.
     */
    private InputReport passwordPolicy = new InputReport();
    /**
     * ConnectionInfo entries rebuilt by readUserList, with a broadcast entry (id 255) always
     * placed first; findUser searches it by port.
     */
    private Vector userList = new Vector();
    /**
     * Tracks modifier state across dealKeyEvent calls.
     */
    private KeyCodeTable keyHandler = new KeyCodeTable();
    /**
     * Turned on when the VM channel opens; onTimer then sends a keep-alive at most once every 20
     * seconds, and a failed send turns it off again.
     */
    private boolean pingEnabled = false;
    private long lastPingTime = 0;
    /**
     * Size threshold for onEvent, derived from the resolution. For 1024x768: 1024*768/256 = 3072,
     * times 2 = 6144, divided by 3 = 2048.
     */
    private int updateSize;
    /**
     * Set by onEvent when a decoded block was smaller than updateSize; readRectangle then reports
     * an empty area, because onEvent has already reported the changed area.
     */
    boolean skipFrames;
    JFrame parentFrame;
    /**
     * Monitor on which createUI waits up to 10 seconds for the reader thread to deliver a config
     * (server event 13) or the name list (message type 15).
     */
    final Object waitLock = new Object();
    /**
     * Written by server event 13 on the reader thread; null when parsing failed or when no answer
     * came.
     */
    ProfileFile config = null;
    /**
     * Open admin settings dialog, or null; messages 8 and 9 and upgrade results are routed to it.
     */
    AdminSettingsDialog dialog;
    WaitDialog messageDialog;
    /**
     * Filled by parseMacList when message type 15 arrives, then handed to ExitMacroDialog.
     */
    Vector userNames = new Vector();

    /**
     * Most recently constructed session; getServerInfo dereferences it, so a session must have
     * been constructed first.
     */
    private static VncSession instance = null;

    public static LoginInfo getServerInfo() {
        return instance.serverInfo;
    }

    public VncSession() {
        instance = this;
    }

    /**
     * Clears per-login state so that a new login starts clean; called from init, close,
     * loginServer and logoutServer. It leaves the socket, ciphers and listener untouched, since
     * disconnect deals with the socket.
     */
    private void resetSession() {

        lastError = "";
        userId = -1;
        loginFlags = 0;
        sessionKey = 0;
        buffer = null;
        passwordPolicy.invalidate();
        userList.clear();
        videoActive = 0;

        dialog = null;
        messageDialog = null;
    }

    @Override
    public void init(int productIndex) {
        this.productIndex = productIndex;
        // A new StreamProtocol is made on each init; close sets it back to null.
        serverList = new StreamProtocol();
        loggedOut = true;
        // The decoder gets this session as its block listener, so its onEvent calls come back to
        // this object.
        videoRenderer = new BlockImageDecoder(this);
        resetSession();
    }

    @Override
    public void close() {
        serverList = null;
        resetSession();
    }

    @Override
    public ServerListInterface getServerListInterface() {
        return serverList;
    }

    @Override
    public String getLastError() {
        return lastError;
    }

    @Override
    public void setProductListener(ProductListener listener) {
        this.productListener = listener;
    }

    @Override
    public void setParentFrame(JFrame frame) {
        this.parentFrame = frame;
    }

    @Override
    public boolean hasAccess(int featureId) {
        return true;
    }

    @Override
    public boolean supportFeature(int featureId) {

        // Every feature counts as supported except ids 1004, 6, 1006 and 100.
        if (featureId == 1004) {
            return false;
        }

        if (featureId == 6) {
            return false;
        }
        if (featureId == 1006) {
            return false;
        }
        if (featureId == 100) {
            return false;
        }
        return true;
    }

    @Override
    public boolean validatePassword(String password) {

        // The minimum length comes from the policy's status byte; a value of 0 or below accepts a
        // password of any length.
        byte minLength = passwordPolicy.status;
        byte options = passwordPolicy.kind;
        // Uses the platform default charset, so the length counts encoded bytes rather than
        // characters.
        byte[] data = password.getBytes();

        if (data.length < minLength) {
            lastError = "Password is too short, please try again.";
            return false;
        }

        boolean found = false;

        // Bit 1 requires an ASCII uppercase letter, bit 2 a lowercase letter and bit 4 a digit.
        // The checks run in that order, and the first failure sets lastError and returns. Example:
        // options 5 with password abc1 fails the uppercase check before the digit check is
        // reached.
        if ((options & 1) != 0) {

            for (int i = 0; i < data.length; i++) {
                if (data[i] >= 'A' && data[i] <= 'Z') {
                    found = true;
                    break;
                }
            }
            if (found != true) {
                lastError = "Please make sure the password is at lease one upper letter.";
                return false;
            }
        }

        found = false;
        if ((options & 2) != 0) {
            for (int i = 0; i < data.length; i++) {
                if (data[i] >= 'a' && data[i] <= 'z') {
                    found = true;
                    break;
                }
            }
            if (found != true) {
                lastError = "Please make sure the password is at lease one lower letter.";
                return false;
            }
        }
        found = false;
        if ((options & 4) != 0) {
            for (int i = 0; i < data.length; i++) {

                if (data[i] >= '0' && data[i] <= '9') {
                    found = true;
                    break;
                }
            }
            if (found != true) {
                lastError = "Please make sure the password is at lease one number.";
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean acceptsInput(String text) {
        // Sends the text as encrypted message type 13 and keeps it as the password only when the
        // write succeeds; sendMessage encrypts the byte array in place, so the array is not reused
        // afterwards.
        byte[] data = text.getBytes();
        try {
            sendMessage(13, data, 0, data.length, true);
        } catch (Exception ex) {
            return false;
        }
        password = text;
        return true;
    }

    @Override
    public JDialog createUI(int type, JFrame parent) {

        try {
            if (type == 1) {
                // sent under the lock so the answer's notify cannot come before the wait; a device
                // that does not answer in 10 seconds leaves no configuration
                synchronized (waitLock) {
                    config = null;
                    messageSender.sendGoodbye();
                    waitLock.wait(10000);
                }
                // config is written by server event 13 in readServerEvent; a parse failure there
                // also leaves it null, so both a timeout and a bad config return no dialog.
                if (config != null) {
                    dialog = new AdminSettingsDialog(parent, config, this);
                    return dialog;
                } else {
                    return null;
                }
            } else if (type == 2) {
                // Waits for message type 15, whose handler fills serverText and userNames and then
                // notifies; after a timeout the dialog still opens with whatever those fields held
                // before.
                synchronized (waitLock) {
                    sendRefresh();
                    waitLock.wait(10000);
                }
                ExitMacroDialog dialog = new ExitMacroDialog(parent, true, this);
                dialog.setMacros(serverText, userNames);
                return dialog;
            } else if (type == 3) {
                // The password dialog needs no round trip to the server.
                return new ChangePasswordDialog(parent, true, this);
            }
        } catch (InterruptedException ex) {
            Logger.getLogger(VncSession.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Returns the local address as raw bytes. When the peer is IPv6, the address of the local host
     * name is returned instead of the socket's local address, or null when that name cannot be
     * resolved.
     */
    byte[] getLocalAddress() {
        InetAddress localHost = socket.getLocalAddress();
        InetSocketAddress remoteAddress = (InetSocketAddress) socket.getRemoteSocketAddress();

        if (remoteAddress.getAddress() instanceof Inet6Address) {
            try {
                return Inet4Address.getLocalHost().getAddress();
            } catch (UnknownHostException ex) {
                Logger.getLogger(VncSession.class.getName()).log(Level.SEVERE, null, ex);
                return null;
            }
        }
        return localHost.getAddress();
    }

    @Override
    public boolean loginServer(LoginInfo serverInfo) {

        try {
            // State is reset before connecting so that values from an earlier session cannot carry
            // over into this one.
            resetSession();
            this.serverInfo = serverInfo;
            String serverIp = serverInfo.getHost();
            // A non-numeric port throws NumberFormatException, which the catch below reports as a
            // connection failure.
            int rfbPort = Integer.parseInt(serverInfo.getPort());
            InetSocketAddress addr = new InetSocketAddress(serverIp, rfbPort);
            socket = new Socket();
            // The connect attempt times out after 20 seconds.
            socket.connect(addr, 20000);

            input = new DataReader(new DataInputStream(socket.getInputStream()));

            output = new DataOutputStream(socket.getOutputStream());
            // Authentication must finish before initSession, since every later read and write
            // depends on the ciphers and keys it sets up.
            if (authenticate(serverInfo) == false) {
                return false;
            }

            // initSession runs on the calling thread before the reader thread starts, so the
            // server init is read here with no competing reader.
            initSession();
            // loggedOut is cleared before the thread starts, so an early failure in run can still
            // carry out logoutServer.
            loggedOut = false;
            new Thread(this).start();
            SystemUtils.sleepMillis(10);
            return true;
        } catch (Exception ex) {
            ClientContext.getInstance().getSession().logInfo(ex);
            lastError = "Cannot connect to server.";
        }
        return false;
    }

    /**
     * Closes the stream and socket, ignoring I/O errors, then nulls the fields; afterwards
     * writeBytes and writeByte silently do nothing.
     */
    private void disconnect() {
        try {

            if (output != null) {
                // A final 0xff packet is written while output is still set; write has no null
                // check, so this must happen before the fields are cleared.
                sendPing();
                output.close();
            }
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ex) {
        }

        input = null;
        output = null;
        socket = null;
    }

    @Override
    public void logoutServer() {

        // Only the first caller tears the session down; run calls this after its loop ends, and
        // the user may call it as well.
        if (loggedOut) {
            return;
        }

        loggedOut = true;

        // Sends a heartbeat and a 0xff packet before resetting state and closing the socket;
        // closing makes the blocked read in run fail, which ends that thread.
        sendHeartbeat();
        sendPing();
        resetSession();
        disconnect();

        SystemUtils.sleepMillis(100);

        // The listener is told about the disconnect after a 100 ms pause.
        productListener.onDisconnect(productIndex);
    }

    @Override
    public void startVideo(Point mouseAction) {
        try {

            // The grayscale preference is read each time video starts. This first request is
            // non-incremental (false) for the whole known screen; run then asks for incremental
            // updates after each finished update.
            videoRenderer.monochrome = ClientContext.getInstance().getFileStore().isGrayScale();
            videoActive = 1;
            messageSender.sendRange(0, 0, videoState.region.width, videoState.region.height, false);
        } catch (IOException ex) {
            Logger.getLogger(VncSession.class
                    .getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void stopVideo() {
        // Only stops further requests; an update already requested still arrives and is drawn.
        videoActive = 0;
    }

    @Override
    public VideoMode getVideoMode() {
        return videoState.region;
    }

    @Override
    public boolean doAutoSync() {
        try {
            // Sends setting command 0 with value 0; the method always reports false.
            messageSender.sendSetting(0, 0);
        } catch (IOException ex) {
            Logger.getLogger(VncSession.class
                    .getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /** The device's setting command (0xd0): the video command and its value. */
    @Override
    public void sendVideoCommand(int command, int value) {
        try {
            messageSender.sendSetting(command, value);
        } catch (IOException ex) {
            Logger.getLogger(VncSession.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /** Our choice: setting 7, the quality (0..7) in the low byte and the tolerance in the high. */
    @Override
    public void sendVideoQuality(int quality, int tolerance) {
        // Example: quality 5 and tolerance 3 give 5 | 3<<8 = 0x0305.
        sendVideoCommand(7, quality | tolerance << 8);
    }

    /** Our choice: setting 8, the colour depth (0..10) in the low byte, the high byte 1 when on. */
    @Override
    public void sendColorDepth(boolean enable, int value) {
        // Example: enabled with depth 6 gives 0x106; disabled gives 0x006.
        sendVideoCommand(8, value | (enable ? 0x100 : 0));
    }

    @Override
    public int dealCustomizeCommand(int command, VmMessage params) {
        // Command 1 sets quality from params.command, 2 sends a heartbeat, 5 requests the desktop,
        // 4 sends the macro list from params.items, and 9 returns a fixed constant; every other
        // command returns 0.
        if (command == 1) {
            sendQuality(params.command);
        } else if (command == 2) {
            sendHeartbeat();
        } else if (command == 5) {
            sendDesktopRequest();
        } else if (command == 4) {
            sendUserList(params.items);
        } else if (command == 9) {
            return 1129205057;
        }

        return 0;
    }

    @Override
    public int dealKeyEvent(int keyEventType, int virtualKey) {

        // The AWT virtual key is first translated into the device key code. Pressed becomes event
        // type 0 and released becomes type 1; any other AWT id passes through unchanged.
        int code = KeyCodeTable.findKeyByCode(virtualKey);

        boolean down = false;

        if (keyEventType == KeyEvent.KEY_PRESSED) {
            down = true;
            keyEventType = 0;
        } else if (keyEventType == KeyEvent.KEY_RELEASED) {
            keyEventType = 1;
        }

        // When keyHandler reports a modifier change, the whole modifier state is sent as type 2 in
        // place of the single key.
        if (keyHandler.setFlag(code, down)) {
            keyEventType = 2;
            code = keyHandler.getState();
        }
        sendDisplayOption(keyEventType, code);
        return 0;
    }

    /**
     * The button mask sent with the next pointer packet; lastMouseButtons keeps the previous mask,
     * so that pressing left and right together, in either order, is sent as 5.
     */
    int mouseButtons = 0;
    int lastMouseButtons = 0;
    /**
     * Reused packet buffer. Only the first 6 bytes are filled: a 0x05 type byte, the mask, and
     * big-endian 16-bit x and y.
     */
    byte[] eventBuffer = new byte[72];
    int eventLength;

    @Override
    public int dealMouseEvent(MouseEvent event, int mouseEventType, int deltaX, int deltaY) {

        // Uses the legacy AWT modifier bits: 16 for button 1, 8 for button 2 and 4 for button 3.
        int mask = event.getModifiers();

        if (event.getID() == MouseEvent.MOUSE_PRESSED) {
            // Button 2 maps to mask 2, button 3 to 4 and anything else to 1. Button 3 with button
            // 1 held, or pressed while the last mask was 1, becomes 5, and button 1 after 3
            // becomes 5 as well; each press replaces the mask.
            if ((mask & 8) != 0) {
                mouseButtons = 2;
                mask &= ~8;
            } else if ((mask & 4) != 0) {
                mouseButtons = 4;
                mask &= ~4;

                if ((mask & 0x10) != 0) {
                    mouseButtons = 5;
                }
                if (lastMouseButtons == 1) {

                    mouseButtons = 5;
                }
            } else {
                mouseButtons = 1;
                if (lastMouseButtons == 4) {

                    mouseButtons = 5;
                }

            }
        } else if (event.getID() == MouseEvent.MOUSE_RELEASED) {
            // Any release clears the whole mask, so releasing one of two held buttons reports none
            // held.
            mouseButtons = 0;
            if ((mask & 8) != 0) {
                mask &= ~8;
            } else if ((mask & 4) != 0) {
                mask &= ~4;
            }
        }

        // Wheel events replace the mask with 0x10 when the scroll amount is positive and with 8
        // otherwise.
        if (event instanceof MouseWheelEvent) {
            mouseButtons = 0;
            if (((MouseWheelEvent) event).getUnitsToScroll() > 0) {
                mouseButtons |= 0x10;
            } else {
                mouseButtons |= 8;
            }
        }

        lastMouseButtons = mouseButtons;

        eventLength = 0;
        int x = event.getX();
        int y = event.getY();

        Toolkit.getDefaultToolkit().getScreenSize();

        eventBuffer[eventLength++] = (byte) 5;
        eventBuffer[eventLength++] = (byte) mouseButtons;

        // Coordinates go out as big-endian 16-bit values; x = 300 gives the bytes 0x01, 0x2C.
        eventBuffer[eventLength++] = (byte) ((x >> 8) & 255);
        eventBuffer[eventLength++] = (byte) (x & 255);
        eventBuffer[eventLength++] = (byte) ((y >> 8) & 255);
        eventBuffer[eventLength++] = (byte) (y & 255);

        try {
            // Only the five bytes after the type byte are encrypted in place, so the 0x05 type
            // byte is sent in the clear. Send failures are ignored.
            encryptCipher.update(eventBuffer, 1, eventLength - 1, eventBuffer, 1);

            sendData(eventBuffer, 0, eventLength);
        } catch (Exception e) {
        }

        return 0;
    }

    @Override
    public int sendMessageBoardEvent(InputEvent event) {

        try {
            switch (event.type) {

                case 2: {
                    byte[] userids = new byte[event.recipients.length];
                    for (int i = 0; i < event.recipients.length; i++) {
                        ConnectionInfo info = (ConnectionInfo) event.recipients[i];
                        // Each recipient's port is its user id, cut to one byte, so the broadcast
                        // id 255 travels as 0xff.
                        userids[i] = (byte) info.port;
                    }
                    messageSender.sendAuthentication(0, event.userId,
                                                     userids, userids.length, event.text);
                }
                break;

                case 3:
                case 4:
                case 5: {
                    byte[] data = new byte[1];
                    data[0] = (byte) 255;
                    int msgId = 0;
                    if (event.type == 3) {
                        msgId = 1;
                        if (event.flag == 0) {
                            msgId = 2;
                        }
                    }
                    if (event.type == 4) {
                        msgId = 3;
                        if (event.flag == 0) {
                            msgId = 4;
                        }
                    }
                    if (event.type == 5) {
                        msgId = 5;
                        if (event.flag == 0) {
                            msgId = 6;
                        }
                    }
                    messageSender.sendAuthentication(msgId, event.userId, data, 1, "");
                }
                break;

            }
        } catch (Exception e) {
        }
        return 0;
    }

    @Override
    public int dealVMCommand(int command, DongleMessage param) {

        // Command 1 opens a separate VM channel to the same host with the session key. The result
        // stays -1 if anything throws, is the connect code when that code is nonzero, 0 when the
        // channel queue is sent, and 2 when sending it fails. Command 2 stops pings and closes the
        // channel; other commands return 0.
        int result = 0;
        switch (command) {

            case 1: {
                vmConnection = new ConnectionThread(productIndex, productListener, translator);
                result = -1;
                try {
                    result = vmConnection.connect(serverInfo.getHost(), sessionKey);
                    if (result == 0) {
                        // After a successful connect the server is told through sendHello(8), and
                        // keep-alive pings start.
                        messageSender.sendHello(8);
                        pingEnabled = true;
                        if (vmConnection.sendChannels(param.queue)) {
                            result = 0;
                        } else {
                            result = 2;
                        }
                    }
                } catch (Exception ex) {
                }
            }
            break;

            case 2:
                pingEnabled = false;
                if (vmConnection != null) {
                    vmConnection.closeConnection(parentFrame);
                    vmConnection = null;
                }
                break;
        }

        return result;
    }

    @Override
    public void onTimer() {

        if (pingEnabled) {
            // Example: the first call, with lastPingTime 0, sends at once; later calls send only
            // after more than 20000 ms have passed since the last send.
            if (System.currentTimeMillis() - lastPingTime > 20000) {
                lastPingTime = System.currentTimeMillis();
                byte[] data = new byte[1];
                data[0] = (byte) 255;
                try {
                    // The keep-alive is message id 14 with the user's own id and a single 0xff
                    // byte.
                    messageSender.sendAuthentication(14, userId, data, 1, "");
                } catch (Exception ex) {
                    pingEnabled = false;
                }
            }
        }
    }
    ConnectionThread vmConnection;

    @Override
    public void run() {

        try {
            // as long as we run this thread
            boolean running = true;
            while (running == true) {
                // read server message
                int type = input.readUnsignedByte();
                // The type byte selects the body format that follows; unknown types are only
                // logged.
                switch (type) {
                    case 0:
                        // Framebuffer update: one padding byte, then a 16-bit rectangle count.
                        input.readByte();
                        int rects = input.readUnsignedShort();
                        int bpp, count, rx, ry, rw, rh;

                        for (int i = 0; i < rects; i++) {
                            // The first 16-bit header field is kept as bits per pixel and x is
                            // fixed at 0; after y, width and height comes the signed 32-bit
                            // encoding.
                            bpp = input.readUnsignedShort();
                            rx = 0;
                            ry = input.readUnsignedShort();
                            rw = input.readUnsignedShort();
                            rh = input.readUnsignedShort();
                            count = input.readInt();

                            // Encoding 21 carries encrypted image data. 0, 7, -240, -239 and -232
                            // have no body here and are skipped. Any other value throws and ends
                            // the session through the catch below.
                            switch (count) {
                                case 21:
                                    readRectangle(rx, ry, rw, rh);
                                    break;
                                case -224:
                                    // no more rectangles in this update
                                    i = rects;
                                    break;
                                case 0:
                                case 7:
                                case -240:
                                case -239:
                                case -232:
                                    break;
                                case -223:
                                    // if the resolution has changed
                                    if (rw != (videoState.region.width) || rh != (videoState.region.height)
                                            || bpp != videoState.region.depth) {

                                        videoState.region.width = rw;
                                        videoState.region.height = rh;
                                        videoState.region.depth = bpp;
                                        updateSize = (rw * rh / 256) * 2 / 3;
                                        sendVideoSize();
                                    }
                                    i = rects;
                                    break;

                                default:
                                    throw new Exception("Unknown RFB rectangle encoding " + count);
                            }
                        }

                        // While video is on, each finished update at once requests the next
                        // incremental one, forming the refresh loop begun by startVideo.
                        if (videoActive == 1) {
                            messageSender.sendRange(0, 0, videoState.region.width, videoState.region.height, true);

                        }
                        break;
                    // Types 1 and 2 only beep; type 3 has no body.
                    case 1:
                    case 2:
                        Toolkit.getDefaultToolkit().beep();
                        break;
                    case 3:
                        break;
                    case 201:
                        readServerEvent();
                        break;
                    case 202:
                        readUserList();
                        break;
                    case 207:
                        readKeyboardState();
                        break;
                    case 208:
                        // Type 208 carries a byte and a short, which are discarded before the
                        // listener is told that a channel was selected.
                        input.readByte();
                        input.readShort();
                        if (productListener != null) {
                            productListener.onChannelSelected(productIndex);
                        }
                        break;
                    case 214: {

                        // Framed message: a 32-bit type whose high bit marks encryption, a 32-bit
                        // length, then the body. A false result from handleMessage would end the
                        // loop.
                        type = input.readInt();
                        int length = input.readInt();
                        ensureBuffer(length);
                        input.readFully(buffer, 0, length);
                        if (handleMessage(type, buffer, length) == false) {
                            running = false;
                        }
                    }
                    break;
                    default:
                        ClientContext.getInstance().getSession().logInfo("Unknown RFB message type " + type);
                }
            }
        } catch (Exception ex) {
            // Any exception, including one from a closed socket, ends the loop and leads to
            // logoutServer.
            ClientContext.getInstance().getSession().logInfo(ex);
        }
        logoutServer();
    }

    synchronized void sendPing() {

        // Writes four bytes, 0xff followed by three zeros, unencrypted and bypassing the
        // translator; I/O errors are ignored.
        byte[] data = new byte[4];
        data[0] = (byte) 0xff;

        try {
            write(data);
        } catch (IOException ex) {
        }

    }

    /**
     * Requires output to be set.
     */
    synchronized void write(byte[] buf) throws IOException {
        output.write(buf, 0, buf.length);
    }

    /**
     * All writers synchronize on this session, so packets from the UI thread, the timer and the
     * reader thread never interleave on the socket.
     */
    synchronized void writeBytes(byte[] data, int offset, int len) throws IOException {

        if (output != null) {
            output.write(data, offset, len);
        }
    }

    synchronized void writeByte(int data) throws IOException {

        if (output != null) {
            output.write(data);
        }
    }

    private synchronized void sendVideoSize() {

        productListener.onVideoModeChanged(productIndex, videoState.region);
    }

    public synchronized void sendHeartbeat() {

        // Same 0xd3 layout as sendDisplayOption, with kind 3 and a zero value. The three bytes
        // after the type are encrypted, advancing the shared encryptCipher keystream.
        byte[] data = new byte[4];
        data[0] = (byte) 0xd3;
        data[1] = (byte) 3;
        data[2] = (byte) 0;
        data[3] = (byte) 0;

        try {
            encryptCipher.update(data, 1, 3, data, 1);
            sendData(data, 0, data.length);
        } catch (Exception e) {
        }
    }

    private boolean handleMessage(int type, byte[] data, int length) {

        int status = 0;
        int offset = 0;
        ChannelInfo info = new ChannelInfo();

        // Decrypts in place when the high bit of type is set, then dispatches on the remaining
        // type; unknown types are ignored. A decrypt failure is only logged, and the data is then
        // used as received.
        boolean encrypted = (type & 0x80000000) != 0;
        if (encrypted) {
            try {
                type &= 0x7fffffff;
                decryptCipher.update(data, 0, length, data, 0);
            } catch (ShortBufferException ex) {
                ClientContext.getInstance().getSession().logInfo(ex);
            }
        }
        switch (type) {
            case 1:
                // Type 1 hands the raw body to translator as its configuration.
                translator.setConfig(data);
                break;
            case 2: {
                // Type 2: two big-endian ints lead the body, and translator decodes the rest. The
                // decoded bytes are pushed back into input, so run reads them next as ordinary
                // server messages. Example: a 20-byte body leaves 12 bytes starting at offset 8.
                AppletParams params = new AppletParams();
                params.param1 = SystemUtils.readBigEndianInt(data, offset);
                offset += 4;
                length -= 4;
                params.param2 = SystemUtils.readBigEndianInt(data, offset);
                offset += 4;
                length -= 4;
                params.length = length;
                params.data = data;
                params.offset = offset;
                if (translator.decode(params) != null) {
                    input.pushBytes(params.output, 0, params.outputLength);
                }
                break;
            }
            case 4:
                // Type 4 passes the first byte, sign-extended, as kind-4 channel info.
                info.value = (int) data[0];
                productListener.onChannelInfo(productIndex, 4, info);
                break;
            case 6:
                info.data = data;
                info.offset = offset;
                info.length = length;
                productListener.onChannelInfo(productIndex, 3, info);
                break;
            case 7:
                // Type 7 updates the policy used by validatePassword before the listener sees it.
                passwordPolicy.parse(data, offset, length);
                info.config = passwordPolicy;
                productListener.onChannelInfo(productIndex, 1, info);
                break;
            case 8: {

                boolean valid = false;
                // Type 8: a first byte of 0x10 means verified; any other value means not verified.
                if (data[offset] == 0x10) {
                    valid = true;
                }
                if (dialog != null) {
                    dialog.setVerified(valid);
                }
            }
            break;
            case 9: {

                if (dialog != null) {
                    // Type 9 reaches the admin dialog only while one is open; type 10 passes its
                    // first byte as the upgrade result, where 0 means success.
                    dialog.loadSettings(data, offset);
                }
            }
            break;
            case 10:
                onUpgradeResult(data[offset]);
                break;
            case 12:
                AppState.getInstance().loadFromBytes(data, offset, length);
                break;
            case 15:
                // Type 15 fills userNames and serverText on this thread and wakes the type 2 wait
                // in createUI. The fields are written before the notify, so the waiting thread
                // sees them once it gets the lock back.
                serverText = messageSender.parseMacList(userNames, data, offset, length);
                synchronized (waitLock) {
                    waitLock.notify();
                }
            break;
        }
        return true;
    }

    public synchronized void sendBlock(int type, int param1, int param2, byte[] blockData,
                                       int dataOffset, int length) throws IOException {
        // Sends a 17-byte header (0xd6, then big-endian type, length+8, param1 and param2)
        // followed by the body; the length field counts the two params. Example: a 10-byte body
        // gives a length field of 18. Nothing is encrypted here.
        byte[] data = new byte[20];
        int offset = 0;
        data[offset++] = (byte) 0xd6;
        SystemUtils.writeBigEndianInt(data, offset, type);
        offset += 4;
        SystemUtils.writeBigEndianInt(data, offset, length + 8);
        offset += 4;
        SystemUtils.writeBigEndianInt(data, offset, param1);
        offset += 4;
        SystemUtils.writeBigEndianInt(data, offset, param2);
        offset += 4;
        writeBytes(data, 0, offset);
        writeBytes(blockData, dataOffset, length);
    }

    public synchronized void sendMessage(int type, byte[] data, int offset,
                                         int length, boolean encrypted) throws IOException, ShortBufferException {

        // The header is 0xd6, the type with its high bit set when encrypted, and the body length:
        // 9 bytes in all. When encrypted, the caller's array is overwritten with ciphertext.
        if (encrypted) {
            type |= 0x80000000;
        }

        byte[] dataToSend = new byte[20];

        int dataOffset = 0;
        dataToSend[dataOffset++] = (byte) 0xd6;
        SystemUtils.writeBigEndianInt(dataToSend, dataOffset, type);
        dataOffset += 4;

        if (encrypted) {
            encryptCipher.update(data, offset, length, data, 0);
        }

        SystemUtils.writeBigEndianInt(dataToSend, dataOffset, length);
        dataOffset += 4;
        writeBytes(dataToSend, 0, dataOffset);
        writeBytes(data, offset, length);
    }

    boolean readUserList() throws IOException {

        // Reads entries until an id byte has its high bit set; each entry is a status byte, a
        // length byte and that many name bytes. It then reports the list and its size without the
        // broadcast entry.
        userList.clear();
        userList.add(new ConnectionInfo(255, "All Users", 8));
        while (true) {
            byte id = input.readByte();

            if (id < 0) {
                InputEvent event = new InputEvent();
                event.type = 1;
                event.users = userList;

                productListener.onMessageBoardEvent(productIndex, event);

                ChannelInfo info = new ChannelInfo();
                info.value = userList.size() - 1;
                productListener.onChannelInfo(productIndex, 6, info);
                return true;
            }
            byte status = input.readByte();
            byte length = input.readByte();
            // Four spare bytes leave room for the terminator written at index length.
            ensureBuffer(length + 4);
            input.readFully(buffer, 0, length);
            buffer[length] = '\0';
            String name = new String(buffer, 0, length);

            // Flag 4 marks the user's own entry and 2 any other user.
            int flag = 2;
            if (userId == id) {
                flag = 4;
            }
            ConnectionInfo info = new ConnectionInfo(id, name, flag);
            // Status bit 1 disables the user and bit 2 makes the user visible.
            if ((status & 1) != 0) {
                info.setEnabled(false);
            } else {
                info.setEnabled(true);
            }
            if ((status & 2) != 0) {
                info.setVisible(true);
            } else {
                info.setVisible(false);
            }
            userList.add(info);
        }
    }

    private boolean authenticate(LoginInfo info) {
        try {
            // With both key strings present, the RC4 key comes Base64-decoded from the login info
            // and minor 456 is announced; otherwise an RSA exchange creates the key and minor 123
            // is used.
            boolean useRc4 = false;
            String username = info.getPublicKey();
            String password = info.getPrivateKey();

            protocolMinor = 123;
            if (username != null && username.length() != 0 && password != null
                    && password.length() != 0) {
                useRc4 = true;
                protocolMinor = 456;
            }
            handshakeVersion();
            if (!useRc4) {
                if (exchangeKeys() == false) {
                    return false;
                }
                // A completed login status sends the session id as the user name in place of the
                // typed one.
                if (info.getStatus() == LoginInfo.STATUS_COMPLETE) {
                    this.username = info.getSessionId();
                } else {
                    this.username = info.getUsername();
                }
                this.password = info.getPassword();
            } else {
                encryptCipher = Cipher.getInstance("RC4");
                decryptCipher = Cipher.getInstance("RC4");
                sessionCipher = Cipher.getInstance("RC4");

                // Both directions share the decoded key. The user name is decoded from the
                // public-key string and the session id serves as the password; sessionCipher stays
                // uninitialised until authenticateUser.
                byte[] key = Base64.decodeToBytes(password);
                byte[] data = Base64.decodeToBytes(username);
                SecretKeySpec secret = new SecretKeySpec(key, "RC4");
                encryptCipher.init(Cipher.ENCRYPT_MODE, secret);
                decryptCipher.init(Cipher.DECRYPT_MODE, secret);
                this.username = new String(data);
                this.password = info.getSessionId();

            }

            // 1 means no user login follows, 52 calls for authenticateUser, and 255 means blocked;
            // any other value fails with no message.
            int loginResult = input.readInt();

            if (loginResult == 1) {
                return true;
            }
            if (loginResult != 52) {
                if (loginResult == 255) {
                    lastError = "This computer is currently blocked by the system.";
                }
                return false;
            }

            if (authenticateUser() == false) {
                return false;
            }

            return true;
        } catch (Exception ex) {
            ClientContext.getInstance().getSession().logInfo(ex);
        }
        return false;
    }

    void initSession() throws IOException, ShortBufferException {

        // The order matters: a fresh translator and a heartbeat come first, and the server init is
        // read here before the encoding list (only 21), the pixel format and the optional language
        // byte are sent.
        translator = null;
        translator = new Listener(0x0001);

        messageSender.sendHeartbeat();
        readServerInit();

        int[] ids = new int[1];
        ids[0] = 21;
        messageSender.sendList(ids, 1);

        messageSender.sendConfig(32, 24, false, true, 0xff, 0xff, 0xff, 16, 8, 0);

        byte[] data = new byte[1];
        data[0] = (byte) AppState.getInstance().getLanguage();

        // The language byte goes only to servers that echoed the requested minor version.
        if (legacyAuth) {
            sendMessage(11, data, 0, data.length, false);
        }

        MacroManager.configure(true, null);
    }

    public void sendChannelSetting(byte[] data, int offset, int length) {

        try {
            // Framed type 16, unencrypted; errors are logged.
            sendMessage(16, data, offset, length, false);
        } catch (Exception ex) {
            Logger.getLogger(VncSession.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void sendCutText(byte[] data, int offset, int length) {

        try {
            // Framed type 6, unencrypted; sendUserList also sends its encoded macros this way.
            sendMessage(6, data, offset, length, false);
        } catch (Exception ex) {
            Logger.getLogger(VncSession.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void sendRefresh() {
        try {
            // Type 14 with an empty body; createUI type 2 sends it and then waits for the list
            // that message type 15 delivers.
            sendMessage(14, new byte[0], 0, 0, false);
        } catch (Exception ex) {
            Logger.getLogger(VncSession.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    void onUpgradeResult(int result) {

        // Closes the wait dialog that showMessage opened, if any, and reports only failures; 0
        // means success.
        if (messageDialog != null) {
            messageDialog.dispose();
        }

        if (result != 0) {
            SystemUtils.showMessage(dialog, "Failed to upgrade", "Message", 1);
        }

    }
    /**
     * Text returned by parseMacList together with the names from message type 15.
     */
    String serverText;

    @Override
    public void showMessage(String string) {
        // Requires dialog to be set; when it is hidden and owned by a dialog, that owner becomes
        // the parent. The modal WaitDialog is shown directly on the event thread, while other
        // threads queue ShowFrameTask instead, so they are not blocked here.
        JDialog parent = this.dialog;

        if (!this.dialog.isVisible() && this.dialog.getParent() instanceof JDialog) {
            parent = (JDialog) this.dialog.getParent();
        }

        messageDialog = new WaitDialog(parent, string, true);

        messageDialog.setLocationRelativeTo(dialog);
        if (SwingUtilities.isEventDispatchThread()) {
            messageDialog.setVisible(true);
        } else {
            SwingUtilities.invokeLater(new ShowFrameTask(this));
        }
    }

    public synchronized boolean sendEncrypted(byte[] data, int length) {

        boolean result = true;
        byte[] commandBuffer = new byte[4];
        // The header is the big-endian length with its top byte replaced by 0xce, so only lengths
        // below 2^24 are kept. The 3 length bytes and then the body are encrypted in place with
        // the shared keystream. Example: length 300 gives 0xce 0x00 0x01 0x2c before encryption.
        SystemUtils.writeBigEndianInt(commandBuffer, 0, length);
        commandBuffer[0] = (byte) 0xce;

        try {
            encryptCipher.update(commandBuffer, 1, 3, commandBuffer, 1);
            write(commandBuffer);
            encryptCipher.update(data, 0, length, data, 0);
            writeBytes(data, 0, length);
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    public boolean sendCommand(int type, byte[] data1, byte[] data2) {

        try {
            byte[] commandBuffer;
            int offset = 0;
            // Type 1 packs two length-prefixed arrays after the type byte; other types send only
            // the type byte. The result goes out as encrypted framed message 8. Example: data1 of
            // 3 bytes and data2 of 5 bytes give offset 1+4+3+4+5 = 17, inside the 28-byte buffer.
            if (type == 1) {
                commandBuffer = new byte[data1.length + data2.length + 20];
                commandBuffer[offset] = (byte) type;
                offset++;

                SystemUtils.writeBigEndianInt(commandBuffer, offset, data1.length);
                offset += 4;

                System.arraycopy(data1, 0, commandBuffer, offset, data1.length);
                offset += data1.length;

                SystemUtils.writeBigEndianInt(commandBuffer, offset, data2.length);
                offset += 4;

                System.arraycopy(data2, 0, commandBuffer, offset, data2.length);
                offset += data2.length;

            } else {
                commandBuffer = new byte[1];
                commandBuffer[offset] = (byte) type;
                offset++;

            }

            sendMessage(8, commandBuffer, 0, offset, true);

            return true;
        } catch (Exception e) {
            Logger.getLogger(VncSession.class.getName()).log(Level.SEVERE, null, e);
        }

        return false;
    }

    private void sendQuality(int quality) {
        try {

            // Framed type 4 with a single quality byte, unencrypted.
            byte[] data = new byte[1];
            data[0] = (byte) quality;
            sendMessage(4, data, 0, data.length, false);
        } catch (Exception e) {
            Logger.getLogger(VncSession.class.getName()).log(Level.SEVERE, null, e);
        }
    }

    void sendDesktopRequest() {

        // Raw 4-byte 0xcb packet of zeros, written directly without encryption or the translator.
        byte[] data = new byte[4];
        data[0] = (byte) 0xcb;
        data[1] = (byte) 0;
        data[2] = (byte) 0;
        data[3] = (byte) 0;

        try {
            writeBytes(data, 0, data.length);
        } catch (IOException ex) {
            Logger.getLogger(VncSession.class
                    .getName()).log(Level.SEVERE, null, ex);
        }
    }

    void readRectangle(int x, int y, int w, int h) throws IOException {

        BufferedImage image;
        // Reads a 32-bit length and that many bytes.
        int length = input.readInt();

        ensureBuffer(length);
        input.readFully(buffer, 0, length);

        try {
            // After the first 8 bytes, the largest multiple of 16 is decrypted, and a tail of up
            // to 15 bytes stays as received. Example: length 100 decrypts 92 & ~15 = 80 bytes from
            // offset 8. Decrypt errors are ignored.
            sessionCipher.doFinal(buffer, 8, length - 8 & (~0xF), buffer, 8);
        } catch (ShortBufferException | IllegalBlockSizeException |
                BadPaddingException ex) {
        }

        image = productListener.getChannelImage(productIndex);

        if (image != null) {
            // Decoded straight into the raster of the listener's image; skipFrames, set through
            // onEvent, is read after decoding to pick the report below.
            videoRenderer.decodeFrame(buffer, w, h, image.getRaster());
        }

        if (skipFrames == false) {
            productListener.onVideoRectChanged(productIndex, x, y, w, h, true);
        } else {
            productListener.onVideoRectChanged(productIndex, 0, 0, 0, 0, true);
        }
    }

    void ensureBuffer(int length) {
        // Only grows; old contents are not kept when a larger array is made, and a negative length
        // throws NegativeArraySizeException.
        if (buffer != null && buffer.length >= length) {
            return;
        }

        buffer = new byte[length];
    }

    void readKeyboardState() throws IOException {

        // Bits 1, 2 and 4 of the status byte map to caps, num and scroll lock; the short that
        // follows is discarded.
        byte status = input.readByte();
        input.readShort();
        boolean capsLock = false;
        boolean numLock = false;
        boolean scrollLock = false;

        if ((status & 0x1) == 0x01) {
            capsLock = true;
        }

        if ((status & 0x2) == 0x02) {
            numLock = true;
        }

        if ((status & 0x4) == 0x04) {
            scrollLock = true;
        }
        productListener.onFeatureChanged(productIndex, capsLock, numLock, scrollLock, false, false);
    }

    private void readServerEvent() throws IOException, ShortBufferException {

        // Header and fixed fields are decrypted one read at a time, so they must be read in stream
        // order. The length counts the user id and one more byte, and both are subtracted before
        // the body; a length of 0 or less returns after the header.
        int event = readEncryptedByte();
        event &= 0xff;
        int length = readEncryptedShort();

        if (length <= 0) {
            return;
        }

        int userid = readEncryptedByte();
        length--;

        readEncryptedByte();
        length--;
        InputEvent e = new InputEvent();

        switch (event) {
            case 0: {
                // The body is UTF-16 little-endian: a remaining length of 10 gives 5 characters.
                char utf8Text[] = new char[length / 2];
                for (int i = 0; i < utf8Text.length; i++) {
                    utf8Text[i] = (char) readEncryptedShortLE();
                }
                String username = "";
                ConnectionInfo info = findUser(userid);

                if (info != null) {
                    username = info.hostName;
                }
                String str = new String(utf8Text);
                // The sender's host name, empty when the sender is unknown, is prefixed on its own
                // line.
                str = username + ":\r\n" + str;

                e.type = 2;
                e.text = str;
                e.users = userList;
                e.messageType = 1;
                // messageType is 0 for a known, enabled sender and 1 otherwise.
                if (info != null && info.isEnabled()) {
                    e.messageType = 0;
                }
                productListener.onMessageBoardEvent(productIndex, e);
            }
            break;

            case 1:
            case 2: {
                // Events 1/2 enable or disable a user, 3/4 show or hide one, and 5/6 stop or
                // resume one. Each updates the shared entry and notifies the listener; unknown
                // user ids are dropped with no notification.
                ConnectionInfo info = findUser(userid);
                if (info != null) {
                    if (event == 1) {
                        info.setEnabled(true);
                    } else {
                        info.setEnabled(false);
                    }
                    e.type = 3;
                    e.users = userList;
                    e.userId = userid;
                    productListener.onMessageBoardEvent(productIndex, e);
                }
            }
            break;
            case 3:
            case 4: {

                ConnectionInfo info = findUser(userid);

                if (info != null) {
                    if (event == 3) {
                        info.setVisible(true);
                    } else {
                        info.setVisible(false);
                    }
                    e.type = 4;
                    e.users = userList;
                    e.userId = userid;
                    e.user = info;
                    productListener.onMessageBoardEvent(productIndex, e);
                }
            }
            break;

            case 5:
            case 6: {

                ConnectionInfo info = findUser(userid);

                if (info != null) {
                    if (event == 5) {
                        info.setStopped(true);
                    } else {
                        info.setStopped(false);
                    }

                    e.type = 5;
                    e.users = userList;
                    e.userId = userid;
                    e.user = info;
                    productListener.onMessageBoardEvent(productIndex, e);
                }
            }
            break;

            case 15:
            case 16: {

                ConnectionInfo info = findUser(userid);
                if (info != null) {
                    // 15 marks the user as recording and 16 as closed; event 17 below clears both.
                    if (event == 15) {
                        info.setRecording(true);
                    } else {
                        info.setClosed(true);
                    }

                    e.type = 6;
                    e.users = userList;
                    e.userId = userid;
                    e.user = info;

                    productListener.onMessageBoardEvent(productIndex, e);
                }
            }
            break;
            case 9: {
                onUpgradeResult(0);
            }
            break;
            case 10: {
                onUpgradeResult(1);
            }
            break;
            case 13: {
                // Event 13: the rest of the body is read raw and decrypted as one block, then
                // parsed into config. The notify wakes createUI whether parsing worked or not.
                ensureBuffer(length);
                input.readFully(buffer, 0, length);
                length = decryptCipher.update(buffer, 0, length, buffer, 0);
                config = new ProfileFile();

                if (config.parse(buffer, length) == false) {
                    lastError = "Unsupported config format";
                    config = null;
                }
                synchronized (waitLock) {
                    waitLock.notify();
                }
            }
            break;
            case 17: {
              ConnectionInfo info = findUser(userid);

                if (info != null) {
                    info.setRecording(false);
                    info.setClosed(false);

                    e.type = 6;
                    e.users = userList;
                    e.userId = userid;
                    e.user = info;

                    productListener.onMessageBoardEvent(productIndex, e);
                }
            }
            break;
            case 12: {

                // Event 12: a decrypted value of 1 turns colour off, then a full non-incremental
                // update is requested so the screen is redrawn.
                int isColor = readEncryptedShort();

                videoRenderer.colorDisabled = (isColor == 1);
                messageSender.sendRange(0, 0, videoState.region.width, videoState.region.height, false);
            }
            break;
        }
    }

    ConnectionInfo findUser(int userid) {
        // Linear search by port; returns null for an unknown id.
        for (int i = 0; i < userList.size(); i++) {
            ConnectionInfo info = (ConnectionInfo) userList.get(i);
            if (info.port == userid) {
                return info;
            }
        }
        return null;
    }

    public synchronized void sendDisplayOption(int param1, int param2) {

        // The packet is 0xd3, a kind byte and a big-endian 16-bit value. param1 0 gives kind 1,
        // param1 2 gives kind 2, and anything else gives kind 0. The last three bytes are
        // encrypted, and send errors are ignored.
        boolean down = false;
        if (param1 == 0) {
            down = true;
        }

        byte[] data = new byte[4];
        data[0] = (byte) 0xd3;

        if (param1 == 2) {
            data[1] = (byte) 2;
        } else {
            data[1] = (byte) (down ? 1 : 0);
        }

        data[2] = (byte) ((param2 >> 8) & 0xff);
        data[3] = (byte) (param2 & 0xff);

        try {
            encryptCipher.update(data, 1, 3, data, 1);
            sendData(data, 0, data.length);
        } catch (Exception e) {

        }
    }

    void sendData(byte[] data, int offset, int length) throws IOException {

        // When translator has mode 2 enabled, the already-encrypted bytes are wrapped by
        // translator.encode and sent as a type-2 0xd6 block, and a null encode result drops the
        // packet; otherwise the bytes are written raw.
        if (translator.isEnabled(2)) {
            AppletParams params = new AppletParams();
            params.data = data;
            params.length = length;
            params.offset = offset;

            if (translator.encode(2, params) != null) {
                sendBlock(2, params.param1, params.param2, params.output, 0, params.outputLength);
            }
        } else {
            writeBytes(data, offset, length);
        }
    }

    int readEncryptedByte() throws IOException, ShortBufferException {

        // Returns the decrypted byte sign-extended, so callers mask it with 0xff when they need
        // 0..255.
        byte[] data = new byte[1];

        data[0] = input.readByte();
        decryptCipher.update(data, 0, data.length, data, 0);

        return (int) data[0];
    }

    int readEncryptedShort() throws IOException, ShortBufferException {

        // Big-endian: decrypted bytes 0x01, 0x2c give 300.
        byte[] data = new byte[2];
        data[0] = input.readByte();
        data[1] = input.readByte();
        decryptCipher.update(data, 0, data.length, data, 0);

        return ((data[0] & 0xff) << 8 | (data[1] & 0xff));
    }

    int readEncryptedShortLE() throws IOException, ShortBufferException {

        // Little-endian: decrypted bytes 0x2c, 0x01 give 300.
        byte[] data = new byte[2];
        data[0] = input.readByte();
        data[1] = input.readByte();

        decryptCipher.update(data, 0, data.length, data, 0);

        return (data[1] & 0xff) << 8 | (data[0] & 0xff);
    }

    private void handshakeVersion() {
        try {

            // Reads the server's 12-byte banner and builds its own, which is RFB 009.123 plus a
            // newline for minor 123.
            byte[] buffer = new byte[12];

            input.readFully(buffer);
            StringBuffer sb = new StringBuffer();

            Formatter formatter = new Formatter(sb);
            formatter.format("RFB %03d.%03d\n", 9, protocolMinor);

            // A mismatch in the first 7 bytes throws; a mismatch only in the 3 minor digits at
            // offset 8 just turns legacyAuth off. The built banner is always sent back, and any
            // exception is rethrown unchecked, so authenticate catches it and fails.
            if (!SystemUtils.regionMatches(buffer, 0, sb.toString().getBytes(), 0, 7)) {
                throw new Exception("");
            }

            if (!SystemUtils.regionMatches(buffer, 8, sb.toString().getBytes(), 8, 3)) {
                legacyAuth = false;
            } else {
                legacyAuth = true;
            }
            write(sb.toString().getBytes());

        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private Boolean exchangeKeys() {
        try {
            // Generates a random RC4 key, reads the server's length-prefixed public key, encrypts
            // the key with it and sends the result. Both directions then use that same key, each
            // cipher with its own keystream; sessionCipher is created but only initialised later.
            // Any failure returns false.
            SecretKey rc4Key = KeyGenerator.getInstance("RC4").generateKey();

            int length = input.readInt();

            if (length <= 0) {
                return false;
            }

            byte[] encoded = new byte[length];
            input.readFully(encoded);

            if (encoded.length <= 0) {
                return false;
            }

            RSAPublicKey serverKey = RsaHelper.parsePublicKey(encoded);
            RsaHelper helper = new RsaHelper(serverKey);
            byte[] keyBytes = helper.cipher.doFinal(rc4Key.getEncoded());

            write(keyBytes);

            if (keyBytes.length <= 0) {
                return false;
            }

            encryptCipher = Cipher.getInstance("RC4");
            decryptCipher = Cipher.getInstance("RC4");
            sessionCipher = Cipher.getInstance("RC4");

            encryptCipher.init(Cipher.ENCRYPT_MODE, rc4Key);
            decryptCipher.init(Cipher.DECRYPT_MODE, rc4Key);

            return true;
        } catch (InvalidKeyException localInvalidKeyException) {
        } catch (NoSuchPaddingException ex) {

            ex.printStackTrace();
        } catch (NoSuchAlgorithmException ex) {

            ex.printStackTrace();
        } catch (IllegalBlockSizeException ex) {

            ex.printStackTrace();
        } catch (BadPaddingException ex) {

            ex.printStackTrace();
        } catch (IOException ex) {

            ex.printStackTrace();
        }
        return false;
    }

    public boolean authenticateUser() throws IOException, InvalidKeyException {

        boolean result = false;
        int status = 0;

        // Reads a 16-byte challenge and replaces it in place with a digest over the password. It
        // sends the user name length and bytes in the clear, then the password length, the
        // encrypted password and the digest, and reads a status word. Any failure disconnects.
        byte[] data = new byte[16];
        byte[] usernameBase64 = username.getBytes();
        byte[] passwordBase64 = password.getBytes();
        input.readFully(data);

        // The digest has to use the password before it is encrypted in place below.
        messageSender.computeDigest(data, (byte) 0, passwordBase64, data);

        output.writeShort(usernameBase64.length);
        write(usernameBase64);
        output.writeShort(passwordBase64.length);

        try {
            encryptCipher.update(passwordBase64, 0, passwordBase64.length, passwordBase64, 0);
            write(passwordBase64);

            write(data);

            status = input.readInt();

            switch (status & 0xff) {
                case 0:
                    // Example: status 0x00800500 gives low byte 0 (success), userId 5 and flags
                    // 0x0080, which passes the access check.
                    userId = (status >>> 8) & 0xff;
                    loginFlags = (status >> 16) & 0xffff;

                    if ((loginFlags & 0x80) == 0) {
                        lastError = "Access is denied. You might not have permission to use this system.";
                        break;
                    }

                    sessionKey = input.readInt();
                    sessionKey = SystemUtils.reverseIntBytes(sessionKey);

                    // The 16-byte rectangle key is decrypted with decryptCipher and initialises
                    // sessionCipher for readRectangle.
                    byte[] key = new byte[16];
                    input.readFully(key);
                    decryptCipher.update(key, 0, key.length, key, 0);
                    RawSecretKey secret = new RawSecretKey("RC4", key);
                    sessionCipher.init(Cipher.DECRYPT_MODE, secret);

                    result = true;
                    break;
                case 1:
                case 3:
                    lastError = "Login Fail. Please try again.";
                    break;
                case 2:
                    lastError = "Authentication failed too many";
            }
        } catch (ShortBufferException e) {
        }

        if (!result) {
            disconnect();
        }

        return result;
    }

    private synchronized void readServerInit() throws IOException {

        // Reads the server init: size, pixel format fields, a depth byte stored as the region
        // depth, a discarded short, then a length-prefixed name.
        videoState.region.width = input.readUnsignedShort();
        videoState.region.height = input.readUnsignedShort();
        videoState.bitsPerPixel = input.readUnsignedByte();
        videoState.colorDepth = input.readUnsignedByte();
        videoState.bigEndian = (input.readUnsignedByte() != 0);
        videoState.trueColor = (input.readUnsignedByte() != 0);
        videoState.redMax = input.readUnsignedShort();
        videoState.greenMax = input.readUnsignedShort();
        videoState.blueMax = input.readUnsignedShort();
        videoState.redShift = input.readUnsignedByte();
        videoState.greenShift = input.readUnsignedByte();
        videoState.blueShift = input.readUnsignedByte();
        videoState.region.depth = input.readUnsignedByte();
        input.readUnsignedShort();

        int nameLength = input.readInt();
        byte[] name = new byte[nameLength];
        input.readFully(name);
        videoState.label = new String(name);
    }

    @Override
    public void onEvent(int srcSize, int screenX, int screenY, int frameWidth, int frameHeight) {
        // Called by the decoder with the size of a decoded block. Below updateSize, the given area
        // is reported at once with the flag false and skipFrames is set, so readRectangle then
        // reports an empty area; otherwise readRectangle reports the whole rectangle.
        if (srcSize < updateSize) {
            productListener.onVideoRectChanged(productIndex, screenX, screenY, frameWidth, frameHeight, false);
            skipFrames = true;
        } else {
            skipFrames = false;
        }
    }

    @Override
    public int dealTVWallEvent(TVWallEvent event) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    private int sendUserList(Vector macros) {
        // Reserves 4096 bytes per macro for encodeUserList and sends the result as cut-text type
        // 6.
        byte[] buffer = new byte[macros.size() * 4096];
        int length = encodeUserList(macros, buffer);
        sendCutText(buffer, 0, length);
        return 0;
    }

    private int encodeUserList(Vector macros, byte[] buffer) {
        // Layout: a big-endian count, then for each macro a name length, the name bytes, a
        // key-data length of 4 per effective key, and the key data written by sendKeysBy, whose
        // return value advances the offset. Example: one macro named ab with 2 keys gives a
        // key-length field of 8.
        int offset = 0;
        int count = macros.size();

        SystemUtils.writeBigEndianInt(buffer, offset, count);
        offset += 4;

        for (int i = 0; i < count; i++) {
            Macro macro = (Macro) macros.get(i);
            byte[] name = macro.getName().getBytes();

            SystemUtils.writeBigEndianInt(buffer, offset, name.length);
            offset += 4;

            System.arraycopy(name, 0, buffer, offset, name.length);
            offset += name.length;
            SystemUtils.writeBigEndianInt(buffer, offset, macro.getEffectiveKeys().size() * 4);
            offset += 4;
            offset += MacroManager.getInstance().sendKeysBy(macro.getEffectiveKeys(), buffer, offset);
        }

        return offset;
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
