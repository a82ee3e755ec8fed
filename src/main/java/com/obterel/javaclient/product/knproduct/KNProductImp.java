package com.obterel.javaclient.product.knproduct;

import com.obterel.javaclient.AppletParams;
import com.obterel.javaclient.Base64;
import com.obterel.javaclient.BladeServer;
import com.obterel.javaclient.BlockCipher;
import com.obterel.javaclient.CipherKey;
import com.obterel.javaclient.DongleMessage;
import com.obterel.javaclient.InputEvent;
import com.obterel.javaclient.InputReport;
import com.obterel.javaclient.KeyCodeTable;
import com.obterel.javaclient.Listener;
import com.obterel.javaclient.LoginInfo;
import com.obterel.javaclient.MacroManager;
import com.obterel.javaclient.OsdManager;
import com.obterel.javaclient.ProductInterface;
import com.obterel.javaclient.ProductListener;
import com.obterel.javaclient.ProductProfile;
import com.obterel.javaclient.RequestRegistry;
import com.obterel.javaclient.ScanResult;
import com.obterel.javaclient.ServerListInterface;
import com.obterel.javaclient.SystemUtils;
import com.obterel.javaclient.TVWallEvent;
import com.obterel.javaclient.VideoMode;
import com.obterel.javaclient.VmMessage;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * The product for the knproduct device: one TCP connection that carries the video messages
 * (KnVideoDecoder), the pointer and key frames (PacketSender), the message board
 * (ProductUserController), virtual media (ProductSession, DongleController), the TV wall
 * (ViewportSender) and the device's services (KNProtocolHandler, also the OSD's frame listener).
 *
 * Login: the key material of the launcher (PublicKey= and PrivateKey=, Base64; zeros when absent)
 * gives the session keys as in the second client's keyed login: bytes 0..7 and 8..15 of the
 * private key are the two keys of the counter cipher, bytes 19..16 its counter, bytes 20..51 the
 * AES key. The client sends [length, 2 bytes little-endian][32 bytes of the public key][the login
 * fields, ciphered by both] and the device answers [length][result byte, 0 = accepted]. The fields
 * are 0 0xff, then 1 user, 2 password, 3 the 4-byte address and, from the launcher, 8 the session
 * id (ConnID=), which stands for the password there.
 *
 * Device to client: a 2-byte header. Bits 4..6 of the second byte give a video message type (1..7,
 * see KnVideoDecoder); type 0 is a packet of ((b1 & 7) << 8 | b0) bytes, ciphered when bit 3 is
 * set, whose bytes 0..1 name its channel: 4 message board, 6 virtual media, 7 USB redirection.
 * Video type 5 carries the device's service requests (see serveRequest; their codes are our
 * choice, from the answers the client sends).
 */
public class KNProductImp extends DeviceLink implements ProductInterface {

    public ProductListener productlistener;
    public int id;
    public JFrame m_parent;
    public Vector m_UserList = new Vector();
    public DongleMessage vmprotocoldata = new DongleMessage();
    public byte current_dongle_id;
    public InputReport userconfig = new InputReport();
    public ProductProfile running;
    public PacketSender mouse;

    KnVideoDecoder video;
    ProductUserController users;
    ProductSession session;
    DongleController dongle;
    KNProtocolHandler services;
    ViewportSender tvWall;
    RequestRegistry requests = new RequestRegistry();

    private Listener cryptCenter = new Listener(0);
    private VideoMode videoMode = new VideoMode();
    private boolean videoStart;
    private volatile boolean frameDrawn;
    private boolean running_ = false;
    private String lastError = "";
    private int mouseButtons;
    private byte[] keyFrame = new byte[64];

    public void init(int instanceId) {
        this.id = instanceId;
    }

    public void close() {
        logoutServer();
    }

    public String getLastError() {
        return lastError;
    }

    public ServerListInterface getServerListInterface() {
        return null;
    }

    public void setProductListener(ProductListener productListener) {
        this.productlistener = productListener;
    }

    public void setParentFrame(JFrame parent) {
        this.m_parent = parent;
    }

    public Listener getCryptCenter() {
        return cryptCenter;
    }

    public boolean loginServer(LoginInfo loginInfo) {
        running = loginInfo.getConnection();
        byte[] keyB = new byte[256];
        byte[] keyA = new byte[32];
        copyKey(loginInfo.getPrivateKey(), keyB);
        copyKey(loginInfo.getPublicKey(), keyA);
        byte[] right = new byte[8];
        System.arraycopy(keyB, 8, right, 0, 8);
        byte[] counter = {keyB[19], keyB[18], keyB[17], keyB[16]};
        jDES = new CipherKey(keyB, right, counter);
        aes = new BlockCipher();
        byte[] aesKey = new byte[32];
        System.arraycopy(keyB, 20, aesKey, 0, 32);
        aes.init(1, aesKey, 2, null);
        try {
            String host = loginInfo.getHost();
            int port = Integer.parseInt(loginInfo.getPort());
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), 10000);
            socket.setTcpNoDelay(true);
            in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();

            byte[] fields = new byte[256];
            int n = 0;
            fields[n++] = 0;
            fields[n++] = (byte) 0xff;
            n = appendField(1, loginInfo.getUsername(), fields, n);
            n = appendField(2, loginInfo.getPassword(), fields, n);
            byte[] addr = socket.getLocalAddress().getAddress();
            fields[n++] = 3;
            System.arraycopy(addr, 0, fields, n, 4);
            n += 4;
            if (loginInfo.getSessionId() != null) {
                n = appendField(8, loginInfo.getSessionId(), fields, n);
            }
            fields[n++] = 0;
            byte[] step = new byte[fields.length + 16];
            int len = jDES.encrypt(step, 0, fields, 0, n);
            byte[] sealed = new byte[len + 32];
            len = aes.encrypt(step, len, sealed);
            byte[] packet = new byte[2 + 32 + len];
            packet[0] = (byte) ((32 + len) & 0xff);
            packet[1] = (byte) ((32 + len) >> 8);
            System.arraycopy(keyA, 0, packet, 2, 32);
            System.arraycopy(sealed, 0, packet, 34, len);
            out.write(packet);
            out.flush();

            byte[] reply = new byte[2];
            in.readFully(reply);
            int replyLen = (reply[0] & 0xff) | (reply[1] & 0xff) << 8;
            byte[] result = new byte[replyLen];
            in.readFully(result);
            if (replyLen < 1 || result[0] != 0) {
                lastError = "Invalid username or password.";
                socket.close();
                return false;
            }
        } catch (IOException | RuntimeException e) {
            lastError = "Cannot connect to the server: " + e.getMessage();
            return false;
        }
        mouse = new PacketSender(this, ProductUserController.encryptEnabled);
        video = new KnVideoDecoder(this);
        users = new ProductUserController(this);
        session = new ProductSession();
        session.init(this, m_parent, requests);
        dongle = new DongleController();
        dongle.init(this, m_parent, requests);
        services = new KNProtocolHandler();
        services.init(this, m_parent);
        if (OsdManager.getInstance().getDisplay() != null) {
            OsdManager.getInstance().getDisplay().setFrameListener(services);
        }
        tvWall = new ViewportSender(this);
        BladeServer.getInstance().setProduct(this);
        running_ = true;
        Thread reader = new Thread(this::readLoop, "knproduct reader");
        reader.setDaemon(true);
        reader.start();
        return true;
    }

    private static void copyKey(String base64, byte[] key) {
        if (base64 == null || base64.length() == 0) {
            return;
        }
        byte[] raw = Base64.decodeToBytes(base64);
        System.arraycopy(raw, 0, key, 0, Math.min(raw.length, key.length));
    }

    /** A field is its number and its text, 16 bytes at most, ending with a zero. */
    private static int appendField(int field, String value, byte[] buf, int pos) {
        byte[] data = value == null ? new byte[0] : value.getBytes();
        int len = Math.min(data.length, 16);
        buf[pos++] = (byte) field;
        System.arraycopy(data, 0, buf, pos, len);
        pos += len;
        buf[pos++] = 0;
        return pos;
    }

    private void readLoop() {
        byte[] header = new byte[2];
        try {
            while (running_) {
                in.readFully(header);
                int type = (header[1] & 0x70) >>> 4;
                if (type == 5) {
                    int len = ((header[1] & 3) << 8) | (header[0] & 0xff);
                    byte[] request = new byte[len];
                    readBytes(request, 0, len);
                    if (len > 2) {
                        serveRequest(request);
                    }
                    continue;
                }
                if (type != 0) {
                    // the decoder reads the message's own fields after these bytes, into the
                    // same buffer, and decodes from its start
                    int len = ((header[1] & 3) << 8) | (header[0] & 0xff);
                    readBytes(video.scratch, 0, len);
                    video.processMessage(header, video.scratch);
                    // nothing more waiting after a picture message: the burst is drawn
                    if (type != 6 && type != 7 && in.available() == 0) {
                        frameDrawn = true;
                    }
                    continue;
                }
                int len = ((header[1] & 7) << 8) | (header[0] & 0xff);
                byte[] packet = new byte[len];
                readBytes(packet, 0, len);
                if ((header[1] & 8) != 0) {
                    packet = decrypt(packet);
                }
                dispatchPacket(packet);
            }
        } catch (IOException e) {
            if (running_) {
                running_ = false;
                if (productlistener != null) {
                    productlistener.onDisconnect(1);
                }
            }
        }
    }

    /**
     * A device service request: [length 2, big-endian][code][handle 2][...]. 0x20 asks for the
     * clock; the other codes are those of the client's answers without their reply bit: 0x30 open
     * a file the user picks [type][kind] (answer 0xB0), 0x31 save to a file the user picks
     * [kind][name] (0xB1), 0x32 send the open file (0x32 chunks), 0x33 close, 0x34 data for a
     * file or font [last][data], 0x35 read [offset 4][length 4] (0x35 chunks, 0xB5), 0x36 a font
     * [size 4][name] (size 0 loads it), 0x28 a macro of the device [last][name, 64 bytes][icon],
     * 0x29 the macro list to the device [device id 2] (0x29 frames). Those that ask the user run
     * on their own thread.
     */
    private void serveRequest(byte[] r) {
        byte[] auth = {r.length > 3 ? r[3] : 0, r.length > 4 ? r[4] : 0};
        switch (r[2]) {
            case 0x20:
                services.sendClockSync();
                break;
            case 0x30:
                new Thread(() -> services.openFile(auth, r[5], r[6])).start();
                break;
            case 0x31:
                new Thread(() -> services.chooseSaveFile(auth, r[5], new String(r, 6, r.length - 6))).start();
                break;
            case 0x32:
                services.startSendThread(auth);
                break;
            case 0x33:
                services.closeHandle(auth);
                break;
            case 0x34:
                services.onFileData(auth, r[5], Arrays.copyOfRange(r, 6, r.length), r.length - 6);
                break;
            case 0x35:
                services.sendFileRange(auth, KNProtocolHandler.readUnsignedShort(auth), readInt(r, 5), readInt(r, 9));
                break;
            case 0x36:
                services.onFontOpen(auth, readInt(r, 5), new String(r, 9, r.length - 9));
                break;
            case 0x28: {
                int end = 6;
                while (end < Math.min(70, r.length) && r[end] != 0) {
                    end++;
                }
                byte[] icon = Arrays.copyOfRange(r, Math.min(70, r.length), r.length);
                services.addItem(r, r[5], new String(r, 6, end - 6), icon, icon.length, icon.length);
                break;
            }
            case 0x29:
                services.setDeviceId(auth, 0, (byte) 0);
                services.sendList(MacroManager.getInstance().getLoadedHotkeys());
                break;
            default:
                break;
        }
    }

    /** Routes a channel packet: [0][channel][...]. */
    private void dispatchPacket(byte[] p) {
        if (p.length < 2) {
            return;
        }
        switch (p[1]) {
            case 4: { // message board: [cmd 2][length 2][target][subcommand][data]
                int command = ((p[2] & 0xff) << 8) | (p[3] & 0xff);
                int len = ((p[4] & 0xff) << 8) | (p[5] & 0xff);
                len = Math.min(len, p.length - 6);
                byte target = len > 0 ? p[6] : 0;
                byte sub = len > 1 ? p[7] : 0;
                byte[] data = new byte[Math.max(len - 2, 0)];
                System.arraycopy(p, 8, data, 0, data.length);
                users.handlePacket(target, sub, command, data);
                break;
            }
            case 6: { // virtual media: [dongle][kind][sData 2][cData 2][sector 4][count 4]
                DongleMessage m = new DongleMessage();
                m.dongle = p[2];
                m.command = p[3];
                m.sData1 = p[4];
                m.sData2 = p[5];
                m.cData1 = p[6];
                m.cData2 = p[7];
                vmprotocoldata = m;
                if (m.command == 2) {
                    session.handleReply(m, 2);
                    break;
                }
                m.secId = readInt(p, 8);
                m.secCount = readInt(p, 12);
                m.connection = requests;
                // kind 5 carries the sectors to write after the six header bytes
                m.payload = p;
                m.length = 8;
                m.status = p.length - 8;
                if (m.command == 3) {
                    session.dispatchRequest(m);
                } else if (m.command == 4) {
                    session.notifyUpdate(m);
                } else if (m.command == 5) {
                    session.notifyRemove(m);
                }
                break;
            }
            case 7: { // USB redirection: [opcode][source][kind][control][data]
                DongleMessage m = new DongleMessage();
                m.command = p[2];
                m.reserved1 = p[3];
                m.reserved2 = p[4];
                m.reserved3 = p[5];
                m.payload = p;
                m.length = 6;
                m.status = p.length - 6;
                dongle.dispatch(m);
                break;
            }
            default:
                break;
        }
    }

    private static int readInt(byte[] p, int at) {
        if (p.length < at + 4) {
            return 0;
        }
        return ((p[at] & 0xff) << 24) | ((p[at + 1] & 0xff) << 16) | ((p[at + 2] & 0xff) << 8) | (p[at + 3] & 0xff);
    }

    public void logoutServer() {
        boolean wasRunning = running_;
        running_ = false;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
        }
        // as the other product does: the viewer closes through onDisconnect after a logout
        if (wasRunning && productlistener != null) {
            productlistener.onDisconnect(1);
        }
    }

    public boolean hasAccess(int channel) {
        return true;
    }

    public boolean supportFeature(int feature) {
        return running != null && running.hasFeature(feature);
    }

    public JDialog createUI(int type, JFrame frame) {
        return null;
    }

    public VideoMode getVideoMode() {
        return videoMode;
    }

    public boolean doAutoSync() {
        return false;
    }

    /**
     * The screen position moves the video's offset by one (1 down, 2 right, 3 left, 4 up) and
     * restarts the video there; the device takes no other video command.
     */
    public void sendVideoCommand(int command, int value) {
        if (command >= 1 && command <= 4) {
            startVideo(new Point(command == 2 ? 1 : command == 3 ? -1 : 0, command == 1 ? 1 : command == 4 ? -1 : 0));
        }
    }

    /** Quality, tolerance and colour depth go with the video start that follows (KnVideoDecoder). */
    public void sendVideoQuality(int quality, int tolerance) {
    }

    public void sendColorDepth(boolean enable, int value) {
    }

    /**
     * The shell's console port: 10 (the port table) and 11 (the port switch) come framed for the
     * device and go out as they are; 14 asks whether the switched port's picture is in: 1 once a
     * burst of video messages has been drawn since the last switch, 0 while waiting.
     */
    public int dealCustomizeCommand(int head, VmMessage msg) {
        switch (head) {
            case 11:
                frameDrawn = false;
                return sendBytes(msg.data, msg.offset, msg.length);
            case 10:
                return sendBytes(msg.data, msg.offset, msg.length);
            case 14:
                return frameDrawn ? 1 : 0;
            default:
                return 0;
        }
    }

    /**
     * Key: [0 pressed, 1 released][key code, 2 bytes little-endian], sent as [length][0x40][key],
     * or ciphered like the pointer frames as [length][0x48][0xAA 0x55, length 2, key].
     */
    public synchronized int dealKeyEvent(int mode, int keycode) {
        int code = KeyCodeTable.findKeyByCode(keycode);
        byte[] key = {(byte) (mode == 402 ? 1 : 0), (byte) (code & 0xff), (byte) ((code >> 8) & 0xff)};
        if (!ProductUserController.encryptEnabled) {
            keyFrame[0] = 3;
            keyFrame[1] = 0x40;
            System.arraycopy(key, 0, keyFrame, 2, 3);
            return sendBytes(keyFrame, 0, 5);
        }
        keyFrame[2] = (byte) 0xAA;
        keyFrame[3] = 0x55;
        keyFrame[4] = 3;
        keyFrame[5] = 0;
        System.arraycopy(key, 0, keyFrame, 6, 3);
        int len = SystemUtils.cipherBlock(jDES, aes, keyFrame, 2, keyFrame, 2, 7);
        keyFrame[0] = (byte) len;
        keyFrame[1] = 0x48;
        return sendBytes(keyFrame, 0, len + 2);
    }

    /** Buttons go as the pointer channel, the position as the left/right targets, the wheel as volume. */
    public int dealMouseEvent(MouseEvent e, int mouseMode, int x, int y) {
        if (mouse == null) {
            return 0;
        }
        if (e instanceof MouseWheelEvent) {
            mouse.sendVolume(-((MouseWheelEvent) e).getWheelRotation());
            return 0;
        }
        int buttons = 0;
        int mods = e.getModifiersEx();
        if ((mods & MouseEvent.BUTTON1_DOWN_MASK) != 0) buttons |= 1;
        if ((mods & MouseEvent.BUTTON3_DOWN_MASK) != 0) buttons |= 2;
        if ((mods & MouseEvent.BUTTON2_DOWN_MASK) != 0) buttons |= 4;
        if (buttons != mouseButtons) {
            mouseButtons = buttons;
            mouse.setChannel(buttons);
        }
        mouse.setTargets(0, x, y, x, y);
        mouse.flush();
        return 0;
    }

    public int sendMessageBoardEvent(InputEvent e) {
        return users.dispatchCommand(e);
    }

    public int dealTVWallEvent(TVWallEvent event) {
        return 0;
    }

    public void startVideo(Point mousePos) {
        videoStart = true;
        if (video != null) {
            video.startVideo(mousePos);
        }
    }

    public void stopVideo() {
        videoStart = false;
        if (video != null) {
            video.stopVideo();
        }
    }

    public boolean isVideoStart() {
        return videoStart;
    }

    /** 1 mounts the queued media, 2 unmounts them all, 6 hands over the redirected USB devices. */
    public int dealVMCommand(int head, DongleMessage msg) {
        switch (head) {
            case 1:
                session.sendBatch(msg.queue, msg.ready);
                return 0;
            case 2:
                session.notifyParent();
                return 0;
            case 6:
                msg.session = dongle.resources;
                return 0;
            default:
                return -1;
        }
    }

    public void onTimer() {
    }

    public boolean validatePassword(String password) {
        return false;
    }

    public boolean acceptsInput(String text) {
        return false;
    }

    public void sendCutText(byte[] data, int offset, int length) {
    }

    public void sendRefresh() {
    }

    public void showMessage(String text) {
    }

    public void changeBladeServerPort(ScanResult s) {
        for (int i = 0; i < s.primaryCount; i++) {
            dealKeyEvent(s.secondaryIndices[i], s.primaryIndices[i]);
        }
    }

    public int sendEncryptData(AppletParams params) {
        return sendBytes(params.output, 0, params.outputLength);
    }
}
