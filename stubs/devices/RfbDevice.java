// Stand-in for the RFB-variant remote-console device (served by product.settings.VncSession): a plain
// server on 127.0.0.1 with UDP discovery, both logins, one video frame from an image file, a log line
// per key, mouse, command and message, the device configuration, exit macros, password change and
// virtual-media sector reads on the second connection. The device itself is not rebuilt.
package devices;

import com.obterel.javaclient.product.knproduct.HuffmanTable;

import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Usage: RfbDevice image-file [port 5900] [user administrator] [password password]
 * [launcher key, Base64] [sector file rfb-sectors.bin]. Discovery answers on UDP port 8000, the
 * second connection listens on port + 1. Everything binds to 127.0.0.1.
 */
public class RfbDevice {

    static final InetAddress LOCAL = InetAddress.getLoopbackAddress();
    static String user = "administrator";
    static String password = "password";
    static byte[] launcherKey = "launcher-key".getBytes(StandardCharsets.US_ASCII);
    static File sectorFile = new File("rfb-sectors.bin");
    static BufferedImage image;
    static KeyPair rsa;
    static byte[] config;
    static String exitMacro = "None";
    static final String[] MACROS = {"Logout", "Lock screen"};
    static int port = 5900;
    static Session current;

    public static void main(String[] args) throws Exception {
        image = ImageIO.read(new File(args[0]));
        if (args.length > 1) port = Integer.parseInt(args[1]);
        if (args.length > 2) user = args[2];
        if (args.length > 3) password = args[3];
        if (args.length > 4) launcherKey = Base64.getDecoder().decode(args[4]);
        if (args.length > 5) sectorFile = new File(args[5]);
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        rsa = gen.generateKeyPair();
        config = defaultConfig();
        startThread(RfbDevice::discovery);
        startThread(RfbDevice::virtualMedia);
        ServerSocket server = new ServerSocket(port, 5, LOCAL);
        log("listening on 127.0.0.1:" + port + " (discovery udp 8000, virtual media " + (port + 1) + ")");
        while (true) {
            Socket s = server.accept();
            startThread(() -> new Session(s).run());
        }
    }

    interface Task {
        void run() throws Exception;
    }

    static void startThread(Task task) {
        new Thread(() -> {
            try {
                task.run();
            } catch (Exception ex) {
                log("connection ended: " + ex);
            }
        }).start();
    }

    static synchronized void log(String text) {
        System.out.println("[device] " + text);
    }

    /** Answers each discovery probe with the device's name, version and model code. */
    static void discovery() throws Exception {
        DatagramSocket socket = new DatagramSocket(8000, LOCAL);
        byte[] buf = new byte[256];
        while (true) {
            DatagramPacket probe = new DatagramPacket(buf, buf.length);
            socket.receive(probe);
            ByteBuffer answer = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
            answer.put(Arrays.copyOf("Stand-in device".getBytes(StandardCharsets.US_ASCII), 20));
            answer.putInt(0).putInt(port).putInt(201);
            socket.send(new DatagramPacket(answer.array(), 32, probe.getAddress(), probe.getPort()));
            log("discovery probe from " + probe.getAddress().getHostAddress() + ":" + probe.getPort() + " answered");
        }
    }

    /** The second connection: reads the mounted media list, then asks for sectors and keeps them. */
    static void virtualMedia() throws Exception {
        ServerSocket server = new ServerSocket(port + 1, 5, LOCAL);
        while (true) {
            Socket s = server.accept();
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            out.writeInt(0);
            byte[] list = new byte[in.readInt()];
            in.readFully(list);
            int count = list[9] & 0xff;
            log("virtual media: " + count + " medium(s) mounted");
            if (count == 0) continue;
            ByteBuffer entry = ByteBuffer.wrap(list, 10, list.length - 10);
            int blocks = entry.getInt();
            int blockSize = entry.getInt();
            entry.getInt();
            int id = entry.getShort();
            log("virtual media: medium " + id + ", " + blocks + " blocks of " + blockSize + " bytes");
            try (FileOutputStream file = new FileOutputStream(sectorFile)) {
                for (int sector = 0; sector < Math.min(blocks, 64); sector += 8) {
                    ByteBuffer request = ByteBuffer.allocate(23);
                    request.putInt(19).putShort((short) 0).putShort((short) 2).put(new byte[5])
                            .putShort((short) id).putInt(sector).putInt(8);
                    out.write(request.array());
                    byte[] reply = new byte[in.readInt()];
                    in.readFully(reply);
                    file.write(reply, 11, reply.length - 11);
                    log("virtual media: sectors " + sector + "-" + (sector + 7) + " read, " + (reply.length - 11) + " bytes");
                }
            }
            log("virtual media: sectors written to " + sectorFile);
            // the medium stays mounted until the client closes the connection
            while (in.read() >= 0) { }
            log("virtual media: unmounted");
            current.sendMessage(7, new byte[] {0, 0, 0, 0, 1, 0});
        }
    }

    /** A configuration in the layout the client's ProfileFile reads: one administrator. */
    static byte[] defaultConfig() {
        ByteBuffer b = ByteBuffer.allocate(36 + 4 + 196 + 52 + 1460 + 844 + 68 + 572 + 24 + 4 + 8192)
                .order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(1).putInt(0).putInt(1).putShort((short) 4).putShort((short) 20).put(new byte[20]);
        b.putInt(1);
        b.putInt(788735).put(Arrays.copyOf(user.getBytes(), 36)).put(Arrays.copyOf("Administrator".getBytes(), 84))
                .put(Arrays.copyOf(password.getBytes(), 36)).put(new byte[36]);
        // its own network settings (a documentation address, least significant byte first)
        b.putInt(0).put(new byte[] {10, 2, 0, (byte) 192}).put(new byte[] {0, (byte) 255, (byte) 255, (byte) 255})
                .put(new byte[] {1, 2, 0, (byte) 192}).put(new byte[] {2, 0, 0, 0, 0, 1, 0, 0});
        b.putInt(0).put(new byte[8]).putInt(port).putInt(389).putInt(0).putInt(0);
        int extend = 36 + 4 + 196 + 52 + 1460 + 844 + 68;
        b.putInt(extend, 17753).putInt(extend + 72, 20535);
        b.putInt(extend + 572 + 24, 8192).putInt(extend + 572 + 28, 16972);
        return b.array();
    }

    /** Named fields of the configuration layout, for the log of an upload. */
    static final Object[][] FIELDS = {
        {"version", 0, 12}, {"user count", 36, 4},
        {"network flags", 236, 4}, {"IP address", 240, 4}, {"subnet mask", 244, 4}, {"gateway", 248, 4},
        {"MAC address", 252, 8}, {"port", 272, 4}, {"directory port", 276, 4},
        {"IP filter count", 296, 4}, {"IP filters", 300, 800}, {"filter options", 1100, 4},
        {"MAC filter count", 1108, 4}, {"MAC filters", 1112, 600},
        {"access flags", 1952, 4}, {"access options", 2640, 2}};

    static void logUpload(byte[] data, int length) {
        int users = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt(36);
        int shift = (users - 1) * 196;
        int oldShift = (ByteBuffer.wrap(config).order(ByteOrder.LITTLE_ENDIAN).getInt(36) - 1) * 196;
        log("configuration upload: " + length + " bytes, " + users + " user(s)");
        for (int i = 0; i < users; i++) {
            int p = 40 + i * 196;
            log("  user " + i + ": name=" + text(data, p + 4, 36) + " description=" + text(data, p + 40, 84)
                    + " password=" + text(data, p + 124, 36) + " rights=" + ByteBuffer.wrap(data, p, 4)
                    .order(ByteOrder.LITTLE_ENDIAN).getInt());
        }
        for (Object[] f : FIELDS) {
            int at = (Integer) f[1] + ((Integer) f[1] > 36 ? shift : 0);
            int size = (Integer) f[2];
            int oldAt = (Integer) f[1] + ((Integer) f[1] > 36 ? oldShift : 0);
            boolean changed = !Arrays.equals(Arrays.copyOfRange(data, at, at + size),
                    Arrays.copyOfRange(config, oldAt, oldAt + size));
            log("  " + f[0] + " = " + hex(data, at, Math.min(size, 16)) + (size > 16 ? "..." : "")
                    + (changed ? "   (changed)" : ""));
        }
        // the upload leaves out the 24-byte status block the device sends after the extended section
        int end = 40 + users * 196 + 52 + 1460 + 844 + 68 + 572;
        int oldEnd = end - shift + oldShift;
        byte[] stored = new byte[length + 24];
        System.arraycopy(data, 0, stored, 0, end);
        System.arraycopy(config, oldEnd, stored, end, 24);
        System.arraycopy(data, end, stored, end + 24, length - end);
        config = stored;
    }

    static String text(byte[] b, int at, int max) {
        int end = at;
        while (end < at + max && b[end] != 0) end++;
        return new String(b, at, end - at, StandardCharsets.ISO_8859_1);
    }

    static String hex(byte[] b, int at, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(String.format("%02x", b[at + i]));
        return sb.toString();
    }

    /** One client connection on the main port. */
    static class Session {
        final Socket socket;
        DataInputStream in;
        DataOutputStream out;
        Cipher decrypt;
        Cipher encrypt;
        byte[] sessionKey = new byte[16];
        int width;
        int height;

        Session(Socket socket) {
            this.socket = socket;
        }

        byte[] dec(byte[] b) {
            return b.length == 0 ? b : decrypt.update(b);
        }

        byte[] read(int n) throws IOException {
            byte[] b = new byte[n];
            in.readFully(b);
            return b;
        }

        void run() throws Exception {
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
            out.write("RFB 009.123\n".getBytes());
            String version = new String(read(12));
            byte[] key;
            if (version.startsWith("RFB 009.456")) {
                key = launcherKey;
                log("login with the launcher's key");
            } else {
                byte[] pub = rsa.getPublic().getEncoded();
                out.writeInt(pub.length);
                out.write(pub);
                Cipher r = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                r.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
                key = r.doFinal(read(128));
                log("login by key exchange");
            }
            decrypt = Cipher.getInstance("RC4");
            decrypt.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "RC4"));
            encrypt = Cipher.getInstance("RC4");
            encrypt.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "RC4"));
            out.writeInt(52);
            byte[] challenge = new byte[16];
            new SecureRandom().nextBytes(challenge);
            out.write(challenge);
            String name = new String(read(in.readUnsignedShort()));
            String pass = new String(dec(read(in.readUnsignedShort())));
            byte[] digest = read(16);
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update((byte) 0);
            md5.update(pass.getBytes());
            md5.update(challenge);
            if (!name.equals(user) || !pass.equals(password) || !Arrays.equals(digest, md5.digest())) {
                log("login of " + name + " refused: wrong user name or password");
                out.writeInt(1);
                socket.close();
                return;
            }
            log("login of " + name + " accepted");
            out.writeInt(1 << 8 | 0x80 << 16);
            out.writeInt(Integer.reverseBytes(port + 1));
            new SecureRandom().nextBytes(sessionKey);
            out.write(encrypt.update(sessionKey));
            in.readUnsignedByte();
            width = image.getWidth() / 16 * 16;
            height = image.getHeight() / 16 * 16;
            ByteBuffer init = ByteBuffer.allocate(24 + 6);
            init.putShort((short) width).putShort((short) height).put((byte) 32).put((byte) 24).put((byte) 0)
                    .put((byte) 1).putShort((short) 255).putShort((short) 255).putShort((short) 255)
                    .put((byte) 16).put((byte) 8).put((byte) 0).put(new byte[3])
                    .putInt(6).put("device".getBytes());
            out.write(init.array());
            sendUserList();
            // the device state (message 7): no password rules, virtual media allowed (flags 1), none mounted
            sendMessage(7, new byte[] {0, 0, 0, 0, 1, 0});
            current = this;
            while (true) {
                handle(in.readUnsignedByte());
            }
        }

        void sendUserList() throws IOException {
            out.write(202);
            out.write(new byte[] {1, 0, (byte) user.length()});
            out.write(user.getBytes());
            out.write(0xff);
        }

        synchronized void handle(int type) throws Exception {
            switch (type) {
                case 0:
                    read(19);
                    log("pixel format set");
                    break;
                case 2: {
                    read(1);
                    int n = in.readUnsignedShort();
                    read(4 * n);
                    log("encodings set (" + n + ")");
                    break;
                }
                case 3: {
                    byte[] r = read(9);
                    if (r[0] == 0) {
                        log("screen requested");
                        sendFrame();
                    }
                    break;
                }
                case 5: {
                    byte[] m = dec(read(5));
                    log("mouse buttons=" + m[0] + " x=" + ((m[1] & 0xff) << 8 | m[2] & 0xff)
                            + " y=" + ((m[3] & 0xff) << 8 | m[4] & 0xff));
                    break;
                }
                case 0xd3: {
                    byte[] k = dec(read(3));
                    int code = (k[1] & 0xff) << 8 | k[2] & 0xff;
                    String[] kinds = {"key up", "key down", "key state", "keep-alive"};
                    log(kinds[k[0] & 3] + (k[0] == 3 ? "" : " code=0x" + Integer.toHexString(code)));
                    break;
                }
                case 0xd0: {
                    // the setting command (VncSession.sendVideoCommand): type, value (2 bytes, little-endian)
                    byte[] s = read(3);
                    int v = (s[1] & 0xff) | (s[2] & 0xff) << 8;
                    String[] kinds = {"auto-sync", "position down", "position right", "position left", "position up", "5", "cancel"};
                    log(s[0] == 0 ? "command: auto-sync" : "video setting: " + (s[0] == 7 ? "quality " + (v & 0xff) + ", tolerance " + (v >> 8)
                            : s[0] == 8 ? "colour depth " + (v & 0xff) + (v >> 8 == 1 ? " on" : " off") : kinds[s[0]]));
                    break;
                }
                case 0xcb:
                    read(3);
                    log("command: desktop request");
                    break;
                case 0xc9: {
                    byte[] h = dec(read(3));
                    int length = (h[1] & 0xff) << 8 | h[2] & 0xff;
                    byte[] body = dec(read(length));
                    messageBoard(h[0], body);
                    break;
                }
                case 0xcd:
                    dec(read(3));
                    log("command: admin utility asks for the configuration");
                    sendEvent(13, config);
                    break;
                case 0xce: {
                    byte[] h = dec(read(3));
                    int length = (h[0] & 0xff) << 16 | (h[1] & 0xff) << 8 | h[2] & 0xff;
                    logUpload(dec(read(length)), length);
                    break;
                }
                case 0xd6: {
                    int t = in.readInt();
                    byte[] data = read(in.readInt());
                    if (t < 0) {
                        data = dec(data);
                    }
                    extended(t & 0x7fffffff, data);
                    break;
                }
                case 0xff:
                    read(3);
                    log("logout");
                    break;
                default:
                    log("unknown message " + type);
            }
        }

        void messageBoard(int mode, byte[] body) throws IOException {
            if (mode == 8) {
                // mounted (kind 1, the "on" icon): the client's VMEDIA command now unmounts
                sendMessage(7, new byte[] {0, 1, 0, 0, 1, 1});
            }
            if (body.length < 2) {
                log(mode == 8 ? "command: virtual media starts" : "message board: command " + mode);
                return;
            }
            int saltLength = body[1] & 0xff;
            String text = new String(body, 2 + saltLength, body.length - 2 - saltLength, StandardCharsets.UTF_16LE);
            if (mode == 0) {
                log("message from user " + body[0] + ": " + text);
            } else if (mode == 8) {
                log("command: virtual media starts");
            } else if (mode == 14) {
                log("keep-alive");
            } else {
                log("message board: user flag " + mode + " for user " + body[0]);
            }
        }

        void extended(int t, byte[] data) throws IOException {
            switch (t) {
                case 4:
                    log("command: video quality " + data[0]);
                    break;
                case 6:
                    if (data.length >= 4 && data[0] == 0) {
                        log("macro list received: " + ByteBuffer.wrap(data).getInt() + " macro(s)");
                    } else {
                        exitMacro = new String(data, StandardCharsets.ISO_8859_1);
                        log("exit macro saved: " + exitMacro);
                    }
                    break;
                case 8:
                    if (data[0] == 1) {
                        ByteBuffer b = ByteBuffer.wrap(data, 1, data.length - 1);
                        byte[] n = new byte[b.getInt()];
                        b.get(n);
                        byte[] p = new byte[b.getInt()];
                        b.get(p);
                        boolean ok = new String(n).equals(user) && new String(p).equals(password);
                        log("command: verify administrator " + new String(n) + (ok ? " (ok)" : " (refused)"));
                        sendMessage(8, new byte[] {(byte) (ok ? 0x10 : 0)});
                    } else {
                        log("command: " + (data[0] == 2 ? "reset configuration" : data[0] == 3 ? "restart" : "" + data[0]));
                    }
                    break;
                case 10: {
                    ByteBuffer b = ByteBuffer.wrap(data);
                    int offset = b.getInt();
                    int total = b.getInt();
                    log("firmware block at " + offset + " of " + total);
                    if (offset + data.length - 8 >= total) {
                        sendMessage(10, new byte[] {0});
                    }
                    break;
                }
                case 11:
                    log("command: language " + data[0]);
                    break;
                case 13:
                    password = new String(data, StandardCharsets.ISO_8859_1);
                    log("password changed for " + user);
                    break;
                case 14: {
                    log("command: exit macro list requested");
                    ByteBuffer b = ByteBuffer.allocate(68 + 64 * MACROS.length);
                    b.put(Arrays.copyOf(exitMacro.getBytes(), 64)).putInt(MACROS.length);
                    for (String m : MACROS) b.put(Arrays.copyOf(m.getBytes(), 64));
                    sendMessage(15, b.array());
                    break;
                }
                default:
                    log("message " + t + ": " + data.length + " bytes");
            }
        }

        synchronized void sendMessage(int t, byte[] data) throws IOException {
            out.write(214);
            out.writeInt(t);
            out.writeInt(data.length);
            out.write(data);
        }

        void sendEvent(int event, byte[] data) throws IOException {
            out.write(201);
            out.write(encrypt.update(new byte[] {(byte) event, (byte) ((data.length + 2) >> 8),
                (byte) (data.length + 2), 1, 0}));
            out.write(encrypt.update(data));
        }

        void sendFrame() throws Exception {
            ByteBuffer size = ByteBuffer.allocate(16);
            size.put((byte) 0).put((byte) 0).putShort((short) 1).putShort((short) 24).putShort((short) 0)
                    .putShort((short) width).putShort((short) height).putInt(-223);
            out.write(size.array());
            byte[] frame = new FrameEncoder().encode(image, width, height);
            int n = (frame.length - 8) & ~0xF;
            Cipher rc4 = Cipher.getInstance("RC4");
            rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sessionKey, "RC4"));
            rc4.doFinal(frame, 8, n, frame, 8);
            ByteBuffer rect = ByteBuffer.allocate(20);
            rect.put((byte) 0).put((byte) 0).putShort((short) 1).putShort((short) 24).putShort((short) 0)
                    .putShort((short) width).putShort((short) height).putInt(21).putInt(frame.length);
            out.write(rect.array());
            out.write(frame);
            log("frame sent: " + width + "x" + height + ", " + frame.length + " bytes");
        }
    }

    /**
     * The simplest form of the device's block encoding: each 16x16 block as four luma and two
     * chroma 8x8 blocks that carry only their mean (DC term, standard Huffman tables, end of block
     * right after it).
     */
    static class FrameEncoder {
        final List<Integer> words = new ArrayList<>();
        long acc;
        int bits;

        void put(int code, int length) {
            for (int i = length - 1; i >= 0; i--) {
                acc = acc << 1 | (code >> i & 1);
                if (++bits == 32) {
                    words.add((int) acc);
                    acc = 0;
                    bits = 0;
                }
            }
        }

        static int[][] codes(int[] counts, int[] values) {
            int[][] table = new int[256][];
            int code = 0;
            int k = 0;
            for (int length = 1; length <= 16; length++) {
                for (int i = 0; i < counts[length]; i++) {
                    table[values[k++]] = new int[] {code++, length};
                }
                code <<= 1;
            }
            return table;
        }

        void dc(int[][] table, int[][] eob, int diff) {
            int magnitude = Math.abs(diff);
            int size = 0;
            while (magnitude >> size != 0) size++;
            put(table[size][0], table[size][1]);
            if (size > 0) put(diff >= 0 ? diff : diff + (1 << size) - 1, size);
            put(eob[0][0], eob[0][1]);
        }

        byte[] encode(BufferedImage img, int width, int height) {
            int[][] dcLuma = codes(HuffmanTable.DC_LUMA_BITS, HuffmanTable.DC_LUMA_VALUES);
            int[][] dcChroma = codes(HuffmanTable.DC_CHROMA_BITS, HuffmanTable.DC_CHROMA_VALUES);
            int[][] acLuma = codes(HuffmanTable.AC_LUMA_BITS, HuffmanTable.AC_LUMA_VALUES);
            int[][] acChroma = codes(HuffmanTable.AC_CHROMA_BITS, HuffmanTable.AC_CHROMA_VALUES);
            int predY = 0;
            int predCb = 0;
            int predCr = 0;
            for (int by = 0; by < height; by += 16) {
                for (int bx = 0; bx < width; bx += 16) {
                    put(1, 2);
                    double cb = 0;
                    double cr = 0;
                    for (int q = 0; q < 4; q++) {
                        double y = 0;
                        for (int i = 0; i < 64; i++) {
                            int rgb = img.getRGB(bx + (q & 1) * 8 + i % 8, by + (q >> 1) * 8 + i / 8);
                            int r = rgb >> 16 & 255;
                            int g = rgb >> 8 & 255;
                            int b = rgb & 255;
                            double luma = 0.2987 * r + 0.5874 * g + 0.1138 * b;
                            y += luma / 64;
                            cb += (b - luma) / 2.015625 / 256;
                            cr += (r - luma) / 1.597656 / 256;
                        }
                        int coef = level(y);
                        dc(dcLuma, acLuma, coef - predY);
                        predY = coef;
                    }
                    int c = level(cb + 128);
                    dc(dcChroma, acChroma, c - predCb);
                    predCb = c;
                    c = level(cr + 128);
                    dc(dcChroma, acChroma, c - predCr);
                    predCr = c;
                }
            }
            put(0, 32 - bits);
            ByteBuffer b = ByteBuffer.allocate(8 + 4 * words.size() + 8);
            b.putInt(width / 16 * (height / 16)).putInt(0x80000000);
            b.order(ByteOrder.LITTLE_ENDIAN);
            for (int w : words) b.putInt(w);
            return b.array();
        }

        /** Sample value 0..255 to the DC term the decoder scales back by 20 / 8. */
        static int level(double sample) {
            return (int) Math.round((sample - 128) * 8 / 20);
        }
    }
}
