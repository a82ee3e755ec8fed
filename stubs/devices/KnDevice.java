// Stand-in for the knproduct device (a KVM-over-IP switch), the host that KNProductImp talks to.
// A plain server on 127.0.0.1 that speaks the device side of what the client code sends and
// reads: login, a video frame from an image file, video mode and LEDs, a log line per received
// key/mouse/command/message-board/virtual-media packet, sector requests for a mounted medium
// (written to a file) and its unmount, a user list and a message-board message.
package devices;

import com.obterel.javaclient.Base64;
import com.obterel.javaclient.BlockCipher;
import com.obterel.javaclient.CipherKey;
import com.obterel.javaclient.KeyCodeTable;
import com.obterel.javaclient.product.knproduct.JpegDecoder;

import unnamed.TMud;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.plugins.jpeg.JPEGHuffmanTable;
import javax.imageio.plugins.jpeg.JPEGQTable;
import javax.imageio.stream.ImageOutputStream;

/**
 * Usage: KnDevice port user password image [sectorFile [privateKeyBase64]]
 */
public class KnDevice {

    final String user, password;
    final BufferedImage frame;
    final File sectorFile;
    final byte[] keyB = new byte[256];
    byte[] imageBytes;
    /** -Dknproduct.video=jpeg: the picture goes as one JPEG frame (codec 96) instead of tiles. */
    public boolean jpeg = "jpeg".equals(System.getProperty("knproduct.video"));
    int quality = 95;

    DataInputStream in;
    OutputStream out;
    CipherKey jDES;
    BlockCipher aes;
    // the sector request in flight: medium id, first sector, sectors, block size, bytes still due
    int vmId, vmSector, vmCount, vmBlockSize, vmBlocks, vmDue;
    boolean vmWrite;
    byte vmDongle, vmS1, vmS2, vmC1, vmC2;

    KnDevice(String user, String password, BufferedImage image, File sectorFile, String key) {
        this.user = user;
        this.password = password;
        this.sectorFile = sectorFile;
        int w = (image.getWidth() + 15) / 16 * 16, h = (image.getHeight() + 15) / 16 * 16;
        frame = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = frame.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        if (key != null) {
            byte[] raw = Base64.decodeToBytes(key);
            System.arraycopy(raw, 0, keyB, 0, Math.min(raw.length, keyB.length));
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 4) {
            System.err.println("usage: KnDevice port user password image [sectorFile [privateKeyBase64]]");
            System.exit(2);
        }
        KnDevice device = create(args);
        Thread requests = new Thread(device::readRequests, "requests");
        requests.setDaemon(true);
        requests.start();
        device.listen(Integer.parseInt(args[0]));
    }

    /** The device of these arguments (as main takes them). */
    public static KnDevice create(String[] args) throws IOException {
        BufferedImage image = ImageIO.read(new File(args[3]));
        File sectors = new File(args.length > 4 ? args[4] : "knproduct-sectors.bin");
        KnDevice device = new KnDevice(args[1], args[2], image, sectors, args.length > 5 ? args[5] : null);
        device.imageBytes = java.nio.file.Files.readAllBytes(new File(args[3]).toPath());
        return device;
    }

    /** Serves one client after the other. */
    public void listen(int port) throws IOException {
        ServerSocket server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        log("listening on 127.0.0.1:" + port);
        KnDevice device = this;
        while (true) {
            try (Socket s = server.accept()) {
                log("client " + s.getRemoteSocketAddress());
                device.serve(s);
            } catch (IOException e) {
                log("connection closed: " + e.getMessage());
            }
        }
    }

    static void log(String text) {
        System.out.println("[device] " + text);
        System.out.flush();
    }

    void serve(Socket s) throws IOException {
        in = new DataInputStream(s.getInputStream());
        out = s.getOutputStream();
        blockSinkMedia = 0;
        byte[] right = new byte[8];
        System.arraycopy(keyB, 8, right, 0, 8);
        jDES = new CipherKey(keyB, right, new byte[] {keyB[19], keyB[18], keyB[17], keyB[16]});
        aes = new BlockCipher();
        byte[] aesKey = new byte[32];
        System.arraycopy(keyB, 20, aesKey, 0, 32);
        aes.init(1, aesKey, 2, null);
        if (!login()) {
            return;
        }
        sendVideoMode();
        sendLeds(2);
        sendUserList();
        sendBoardMessage(1, "Welcome to the stand-in device.");
        send(new byte[] {3, 0x50, 0, 1, 0x20}, 5);
        log("sent clock request");
        sendUsbDevices();
        while (true) {
            int b0 = in.readUnsignedByte(), b1 = in.readUnsignedByte();
            if ((b1 & 0xf0) == 0) {
                byte[] p = new byte[((b1 & 7) << 8) | b0];
                in.readFully(p);
                onPacket((b1 & 8) != 0 ? decrypt(p) : p);
            } else {
                // the answers to service requests (0xD0) carry 11 length bits
                byte[] p = new byte[(b1 & 0xf0) == 0xd0 ? (b1 & 7) << 8 | b0 : b0];
                in.readFully(p);
                if ((b1 & 0xf0) == 0xd0 && p.length > 2 && p[2] != 0x20) {
                    onAnswer(p);
                } else {
                    onCommand(b1, p);
                }
            }
        }
    }

    byte[] decrypt(byte[] p) {
        byte[] step = new byte[p.length + 16];
        int len = aes.decrypt(p, p.length, step);
        byte[] plain = new byte[Math.max(len, 0) + 8];
        jDES.decrypt(plain, step, 0, Math.max(len, 0));
        return plain;
    }

    /**
     * The three logins: the viewer's keyed login [length 2][32 key bytes][login fields ciphered];
     * the second client's keyed login, the same fields behind 0xff 0xff 0xff 0xff [length 2] and
     * TMud [client id 32][8 bytes][32 key bytes]; and its legacy login (see legacyLogin), whose
     * first packet is [length 2][TMud client id]. The fields are 0 0xff, then 1 user 0,
     * 2 password 0, 3 address, then, in the legacy login, 4 (6 bytes), 5 serial (20), 6 flags
     * (2), 7 IPv6 address (32), and 8 session id.
     */
    boolean login() throws IOException {
        int len = in.readUnsignedByte() | in.readUnsignedByte() << 8;
        if (len == 0xffff) {
            in.readUnsignedShort();
            byte[] d = unmud(readPacket());
            byte[] sealed = new byte[Math.max(d.length - 72, 0)];
            System.arraycopy(d, 72, sealed, 0, sealed.length);
            return checkFields(decrypt(sealed), "keyed");
        }
        byte[] p = new byte[len];
        in.readFully(p);
        // the viewer's keyed login is 32 + at most 272 bytes; the legacy client id comes spread over
        // TMud's 3968 bytes
        if (len > 512) {
            return legacyLogin();
        }
        byte[] sealed = new byte[len - 32];
        System.arraycopy(p, 32, sealed, 0, sealed.length);
        boolean ok = checkFields(decrypt(sealed), "");
        out.write(new byte[] {1, 0, (byte) (ok ? 0 : 1)});
        out.flush();
        return ok;
    }

    /** Logs the login and tells whether its user and password (or session id) are the device's. */
    boolean checkFields(byte[] f, String kind) {
        String name = null, pass = null, session = null;
        for (int i = 2; i < f.length && f[i] != 0; ) {
            int field = f[i++];
            if (field == 1 || field == 2 || field == 8) {
                int end = i;
                while (end < f.length && f[end] != 0) end++;
                String v = new String(f, i, end - i);
                if (field == 1) name = v; else if (field == 2) pass = v; else session = v;
                i = end + 1;
            } else {
                i += field == 3 ? 4 : field == 4 ? 6 : field == 5 ? 20 : field == 6 ? 2 : field == 7 ? 32 : 4;
            }
        }
        // a launcher login carries the session id (ConnID=) where a typed login has the password
        boolean ok = user.equals(name) && (password.equals(pass) || (pass == null || pass.isEmpty()) && password.equals(session));
        log((kind.isEmpty() ? "" : kind + " ") + "login user=" + name + (session == null || session.isEmpty() ? "" : " with a session id")
                + (ok ? " accepted" : " refused (wrong user or password)"));
        return ok;
    }

    /** The second client's packets of its logins: [length 2, little-endian][TMud-encoded bytes]. */
    final TMud mud = new TMud();
    {
        mud.setSize(3968);
    }

    byte[] readPacket() throws IOException {
        byte[] p = new byte[in.readUnsignedByte() | in.readUnsignedByte() << 8];
        in.readFully(p);
        return p;
    }

    byte[] unmud(byte[] p) {
        byte[] d = new byte[p.length];
        return java.util.Arrays.copyOf(d, Math.max(mud.decode(p, d, p.length), 0));
    }

    void sendMud(byte[] data) throws IOException {
        byte[] m = new byte[3968 + 2];
        int len = mud.encode(m, data, data.length);
        byte[] p = new byte[len + 2];
        p[0] = (byte) len;
        p[1] = (byte) (len >> 8);
        System.arraycopy(m, 0, p, 2, len);
        send(p, p.length);
    }

    /**
     * The legacy login, after the client id: the device sends 512 bytes whose last 256 are the
     * client's key material (SerialCipher.loadKeys: two 128-byte numbers, each raised to the 7th
     * power by the client), the client answers its login fields as one 128-byte block
     * (SerialCipher.encrypt) and, if they are right, the device sends the 128 bytes that give the
     * session keys (SerialCipher.deriveSessionKeys); else it hangs up. The material is chosen so
     * that the client's exponent is 1: the block then holds the fields from its fifth byte, and
     * the session keys are the bytes sent (the counter cipher's keys from bytes 4 and 12, its
     * counter from 20, the AES key bytes 0..31 with the first four the sum of the eight words).
     */
    boolean legacyLogin() throws IOException {
        byte[] keys = new byte[512];
        BigInteger x2 = BigInteger.ZERO; // the greatest x2 with x2^7 < 2^960; with x2 + 1 the exponent is (x2 + 1)^7 >> 960 = 1
        for (int bit = 137; bit >= 0; bit--) {
            if (x2.setBit(bit).pow(7).bitLength() <= 960) {
                x2 = x2.setBit(bit);
            }
        }
        System.arraycopy(block(BigInteger.ONE.shiftLeft(82)), 0, keys, 256, 128);
        System.arraycopy(block(x2.add(BigInteger.ONE)), 0, keys, 384, 128);
        sendMud(keys);
        byte[] f = unmud(readPacket());
        if (f.length < 128 || !checkFields(java.util.Arrays.copyOfRange(f, 4, 128), "legacy")) {
            return false;
        }
        byte[] k = new byte[128];
        new java.util.Random().nextBytes(k);
        java.util.Arrays.fill(k, 0, 4, (byte) 0);
        java.util.Arrays.fill(k, 32, 128, (byte) 0);
        int sum = 0;
        for (int i = 0; i < 32; i += 4) {
            sum += k[i] & 0xff | (k[i + 1] & 0xff) << 8 | (k[i + 2] & 0xff) << 16 | (k[i + 3] & 0xff) << 24;
        }
        sendMud(k);
        byte[] aesKey = java.util.Arrays.copyOf(k, 32);
        for (int i = 0; i < 4; i++) {
            aesKey[i] = (byte) (sum >> (8 * i));
        }
        jDES = new CipherKey(java.util.Arrays.copyOfRange(k, 4, 12), java.util.Arrays.copyOfRange(k, 12, 20), java.util.Arrays.copyOfRange(k, 20, 24));
        aes = new BlockCipher();
        aes.init(1, aesKey, 2, null);
        return true;
    }

    /** A number below 2^1024 as SerialCipher reads it: 32 words, the highest first, each little-endian. */
    static byte[] block(BigInteger x) {
        byte[] b = new byte[128];
        for (int i = 0; i < 32; i++) {
            int w = x.shiftRight(32 * (31 - i)).intValue();
            for (int j = 0; j < 4; j++) {
                b[i * 4 + j] = (byte) (w >>> (8 * j));
            }
        }
        return b;
    }

    void send(byte[] data, int len) throws IOException {
        synchronized (out) {
            out.write(data, 0, len);
            out.flush();
        }
    }

    /**
     * Video message type 6: width, height, x and y offset (2 bytes each, little-endian), refresh rate, status,
     * then the options (2 bytes skipped, then code and value, 2 bytes each): option 1 = 0 allows virtual media.
     * Option 0 = 0 (no codec named) comes first, so that option 1 stands 6 bytes in, where the second
     * client (unnamed.VideoStreamDecoder) reads its options.
     */
    void sendVideoMode() throws IOException {
        int w = frame.getWidth(), h = frame.getHeight();
        byte[] m = {10, 0x60, (byte) w, (byte) (w >> 8), (byte) h, (byte) (h >> 8), 0, 0, 0, 0, 60, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0};
        send(m, m.length);
        log("sent video mode " + w + "x" + h + "@60");
    }

    /** Video message type 7: 0xED and the lock lights (1 scroll, 2 num, 4 caps). */
    void sendLeds(int leds) throws IOException {
        send(new byte[] {2, 0x70, (byte) 0xed, (byte) leds}, 4);
        log("sent LEDs " + leds);
    }

    /**
     * The frame as 16x16 tiles: a tile of one colour as type 3 (a palette of that colour), any
     * other as type 1, lists of up to 127 single 15-bit pixels.
     */
    synchronized void sendFrame() throws IOException {
        if (jpeg) {
            sendJpegFrame();
            return;
        }
        sendTiles(frame);
        log("sent frame " + frame.getWidth() + "x" + frame.getHeight() + " as tiles");
    }

    void sendTiles(BufferedImage frame) throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        int firstTiles = 0;
        for (int by = 0; by < frame.getHeight() / 16; by++) {
            for (int bx = 0; bx < frame.getWidth() / 16; bx++) {
                if (by == 0 && bx == 2) {
                    firstTiles = all.size();
                }
                int c0 = rgb555(frame.getRGB(bx * 16, by * 16)), same = 0;
                while (same < 256 && rgb555(frame.getRGB(bx * 16 + same % 16, by * 16 + same / 16)) == c0) {
                    same++;
                }
                if (same == 256) { // [x][y][compression][palette size 1][colour, little-endian]
                    all.write(new byte[] {4, 0x30, (byte) bx, (byte) by, 0, 1, (byte) c0, (byte) (c0 >> 8)}, 0, 8);
                    continue;
                }
                for (int first = 0; first < 256; first += 127) {
                    int count = Math.min(127, 256 - first);
                    int d = 1 + 3 * count + 3;
                    byte[] m = new byte[4 + d];
                    m[0] = (byte) d;
                    m[1] = (byte) (0x10 | (d >> 8) & 3);
                    m[2] = (byte) bx;
                    m[3] = (byte) by;
                    m[4] = (byte) (0x80 | count);
                    for (int i = 0; i < count; i++) {
                        int pos = first + i;
                        int c = rgb555(frame.getRGB(bx * 16 + pos % 16, by * 16 + pos / 16));
                        m[5 + 3 * i] = (byte) pos;
                        m[6 + 3 * i] = (byte) c;
                        m[7 + 3 * i] = (byte) (c >> 8);
                    }
                    all.write(m, 0, m.length);
                }
            }
        }
        // A device keeps sending: the next frame's first tiles follow (the second client,
        // unnamed.VideoStreamDecoder, draws a frame when the next one has begun).
        all.write(all.toByteArray(), 0, firstTiles);
        send(all.toByteArray(), all.size());
    }

    /**
     * Video message type 4 with a sub-header byte (2 first part, 3 more, 4 the end, empty) and up
     * to 1000 bytes of the frame: 12 34 56 78, the macroblock count and the header word (the quantizer
     * preset of the client's quality in bits 8..10), both big-endian, the bits in 32-bit
     * little-endian words, then 87 65 43 21. The bits are the JDK's JPEG writer's scan (standard
     * tables, 4:2:0, video-range YCbCr, the client's preset tables) with 01 before each
     * macroblock: the next one in row order.
     */
    void sendJpegFrame() throws IOException {
        int w = frame.getWidth(), h = frame.getHeight();
        int index = Math.max(0, Math.min(7, (quality >= 90 ? 70 : quality - 25) / 10));
        // the writer's YCbCr of these colours is the video-range YCbCr of the frame's, which the
        // client's colour tables take (Y 16..235, Cb and Cr 16..240)
        BufferedImage studio = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = frame.getRGB(x, y), rgb = 0;
                double luma = 0.299 * (c >> 16 & 255) + 0.587 * (c >> 8 & 255) + 0.114 * (c & 255);
                for (int shift = 16; shift >= 0; shift -= 8) {
                    rgb = rgb << 8 | (int) Math.round(16 + 224.0 / 255 * (c >> shift & 255) - 5.0 / 255 * luma);
                }
                studio.setRGB(x, y, rgb);
            }
        }
        // the writer's defaults for an RGB picture (4:2:0, standard Huffman tables, chroma on the
        // second tables) with the client's preset quantizer tables
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        IIOMetadata meta = writer.getDefaultImageMetadata(new ImageTypeSpecifier(frame), null);
        IIOMetadataNode tree = (IIOMetadataNode) meta.getAsTree("javax_imageio_jpeg_image_1.0");
        try {
            for (int i = 0; i < 2; i++) {
                ((IIOMetadataNode) tree.getElementsByTagName("dqtable").item(i)).setUserObject(new JPEGQTable(
                    (int[]) JpegDecoder.class.getField((i == 0 ? "luma" : "chroma") + "ScaleTable" + index).get(null)));
            }
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
        meta.setFromTree("javax_imageio_jpeg_image_1.0", tree);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        try (ImageOutputStream o = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(o);
            writer.write(new IIOImage(studio, null, meta));
        }
        byte[] j = file.toByteArray();
        // the scan: after the start-of-scan segment to the end marker, each 0xFF 0x00 read as 0xFF
        int at = 2;
        while ((j[at + 1] & 0xff) != 0xda) {
            at += 2 + ((j[at + 2] & 0xff) << 8 | j[at + 3] & 0xff);
        }
        at += 2 + ((j[at + 2] & 0xff) << 8 | j[at + 3] & 0xff);
        ByteArrayOutputStream scan = new ByteArrayOutputStream();
        for (; j[at] != -1 || j[at + 1] == 0; at++) {
            scan.write(j[at]);
            at += j[at] == -1 ? 1 : 0;
        }
        byte[] s = scan.toByteArray();
        java.util.List<java.util.Map<Integer, Integer>> tables = new java.util.ArrayList<>();
        for (JPEGHuffmanTable t : new JPEGHuffmanTable[] {JPEGHuffmanTable.StdDCLuminance, JPEGHuffmanTable.StdACLuminance,
                JPEGHuffmanTable.StdDCChrominance, JPEGHuffmanTable.StdACChrominance}) {
            java.util.Map<Integer, Integer> codes = new java.util.HashMap<>();
            for (int len = 1, code = 0, v = 0; len <= 16; len++, code <<= 1) {
                for (int i = 0; i < t.getLengths()[len - 1]; i++) {
                    codes.put(len << 16 | code++, (int) t.getValues()[v++]);
                }
            }
            tables.add(codes);
        }
        BitCopy bits = new BitCopy(s);
        int blocks = (w / 16) * (h / 16);
        for (int mb = 0; mb < blocks; mb++) {
            bits.put(0);
            bits.put(1);
            int start = bits.pos;
            for (int b = 0; b < 6; b++) {
                int t = b < 4 ? 0 : 2;
                int size = bits.symbol(tables.get(t)); // before the sum: symbol moves pos
                bits.pos += size;
                for (int k = 1; k < 64; ) {
                    int rs = bits.symbol(tables.get(t + 1));
                    if (rs == 0) {
                        break;
                    }
                    bits.pos += rs & 15;
                    k += (rs >> 4) + 1;
                }
            }
            for (int i = start; i < bits.pos; i++) {
                bits.put(bits.bit(i));
            }
        }
        while (bits.count != 0 || bits.out.size() % 4 != 0) {
            bits.put(0);
        }
        byte[] out = bits.out.toByteArray();
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(new byte[] {0x12, 0x34, 0x56, 0x78, (byte) (blocks >> 24), (byte) (blocks >> 16), (byte) (blocks >> 8), (byte) blocks,
            0, 0, (byte) index, 0});
        for (int i = 0; i < out.length; i += 4) {
            f.write(new byte[] {out[i + 3], out[i + 2], out[i + 1], out[i]});
        }
        f.write(new byte[] {0, 0, 0, 0, 0, 0, 0, 0, (byte) 0x87, 0x65, 0x43, 0x21});
        byte[] all = f.toByteArray();
        for (int first = 0; first < all.length; first += 1000) {
            int n = Math.min(1000, all.length - first);
            byte[] m = new byte[3 + n];
            m[0] = (byte) n;
            m[1] = (byte) (0x44 | (n >> 8) & 3);
            m[2] = (byte) (first == 0 ? 2 : 3);
            System.arraycopy(all, first, m, 3, n);
            send(m, m.length);
        }
        send(new byte[] {0, 0x44, 4}, 3);
        log("sent frame " + w + "x" + h + " as one JPEG frame, " + blocks + " macroblocks, " + all.length + " bytes");
    }

    /** Reads the scan's bits (first bit the top one) and writes bits the same way. */
    static class BitCopy {
        final byte[] in;
        int pos;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        int next, count;

        BitCopy(byte[] in) {
            this.in = in;
        }

        int bit(int at) {
            return at >> 3 < in.length ? (in[at >> 3] >> (7 - (at & 7))) & 1 : 1;
        }

        int symbol(java.util.Map<Integer, Integer> codes) {
            for (int len = 1, code = 0; len <= 16; len++) {
                code = code << 1 | bit(pos++);
                Integer v = codes.get(len << 16 | code);
                if (v != null) {
                    return v;
                }
            }
            throw new IllegalStateException("no code at bit " + pos);
        }

        void put(int b) {
            next = next << 1 | b;
            if (++count == 8) {
                out.write(next);
                next = count = 0;
            }
        }
    }

    static int rgb555(int rgb) {
        return ((rgb >> 19) & 31) << 10 | ((rgb >> 11) & 31) << 5 | (rgb >> 3) & 31;
    }

    /** A channel packet: [length 2][0][channel][body]. */
    void sendPacket(int channel, byte[] body) throws IOException {
        int len = body.length + 2;
        byte[] p = new byte[len + 2];
        p[0] = (byte) len;
        p[1] = (byte) ((len >> 8) & 7);
        p[3] = (byte) channel;
        System.arraycopy(body, 0, p, 4, body.length);
        send(p, p.length);
    }

    /** Message board: [command 2][length 2][target][subcommand][data]. */
    void sendBoard(int command, int target, byte[] data) throws IOException {
        byte[] b = new byte[6 + data.length];
        b[0] = (byte) (command >> 8);
        b[1] = (byte) command;
        b[2] = (byte) ((data.length + 2) >> 8);
        b[3] = (byte) (data.length + 2);
        b[4] = (byte) target;
        System.arraycopy(data, 0, b, 6, data.length);
        sendPacket(4, b);
    }

    /** Command 1: 32-byte user records: name (17 bytes, zero-ended), address at 20, id at 24, flags at 28. */
    void sendUserList() throws IOException {
        String[] names = {user, "operator"};
        byte[] list = new byte[32 * names.length];
        for (int i = 0; i < names.length; i++) {
            byte[] n = names[i].getBytes();
            System.arraycopy(n, 0, list, 32 * i, Math.min(n.length, 16));
            list[32 * i + 20] = 127;
            list[32 * i + 23] = (byte) (1 + i);
            list[32 * i + 24] = (byte) (1 + i);
        }
        sendBoard(10, 0, new byte[] {1}); // status, subcommand 0: the client's own id
        sendBoard(1, 0, list);
        log("sent user list: " + String.join(", ", names));
    }

    void sendBoardMessage(int from, String text) throws IOException {
        sendBoard(0, from, text.getBytes());
        log("sent message-board message from user " + from + ": " + text);
    }

    void onCommand(int command, byte[] p) throws IOException {
        if ((command & 0xf0) == 0xd0 && p.length >= 11 && p[2] == 0x20) {
            long seconds = readInt(p, 7) & 0xffffffffL;
            log("clock sync: " + new java.util.Date(seconds * 1000) + ", zone bytes " + (p[3] & 0xff) + " " + (p[4] & 0xff));
            return;
        }
        switch (command) {
            case 0x40:
                logKey(p, 0);
                break;
            case 0x48: { // ciphered: 0xAA 0x55, length, keys (the second client's key combinations hold several)
                byte[] plain = decrypt(p);
                int len = (plain[2] & 0xff) | (plain[3] & 0xff) << 8;
                for (int at = 4; at + 3 <= 4 + len && at + 3 <= plain.length; at += 3) {
                    logKey(plain, at);
                }
                break;
            }
            case 0x50:
                logMouse(p, p.length);
                break;
            case 0x58: {
                byte[] plain = decrypt(p);
                int len = (plain[2] & 0xff) | (plain[3] & 0xff) << 8;
                byte[] body = new byte[len];
                System.arraycopy(plain, 4, body, 0, Math.min(len, plain.length - 4));
                logMouse(body, len);
                break;
            }
            case 96:
                // [12] quality, [26] 0 for gray, [28] detect tolerance, [16] bit 0 colour depth on,
                // [18] 10 - colour depth, [6] y and [10] x offset, [23] 1 when moved (KnVideoDecoder.startVideo)
                quality = p.length < 30 ? quality : p[12] & 0xff;
                log("command: video start" + (p.length < 30 ? "" : ", quality " + (p[12] & 0xff)
                        + ", tolerance " + (p[28] & 0xff) + (p[26] == 0 ? ", gray" : ", colour")
                        + ", colour depth " + (10 - p[18]) + ((p[16] & 1) == 1 ? " on" : " off")
                        + ", offset " + (short) ((p[10] & 0xff) | p[11] << 8) + "," + (short) ((p[6] & 0xff) | p[7] << 8)
                        + (p[23] == 1 ? " (moved)" : "")));
                sendFrame();
                // as a device keeps sending its screen: the picture again a second later, for a
                // viewer that sets its image up after the first one came
                Thread again = new Thread(() -> {
                    try {
                        Thread.sleep(1000);
                        sendFrame();
                    } catch (Exception e) {
                    }
                });
                again.setDaemon(true);
                again.start();
                break;
            case 112:
                log("command: video stop");
                break;
            case 32:
                log("command: resolution request");
                break;
            default:
                log("command 0x" + Integer.toHexString(command) + ", " + p.length + " bytes");
        }
    }

    /**
     * A service request (video message type 5): [length 2][code][handle or device id 2][data].
     * Typed on the stand-in's input: "open" (the client picks a file and sends it: it is written
     * to the sector file's name + ".file"), "save NAME" (the client picks where, and gets the
     * image file), "font NAME FILE" (FILE's bytes as the font NAME, then loaded), "macro NAME"
     * (a macro of the device), "macros" (the client's list of the device's macros).
     */
    public void sendRequest(int code, int handle, byte[] data) throws IOException {
        byte[] body = new byte[2 + data.length];
        body[0] = (byte) (handle >> 8);
        body[1] = (byte) handle;
        System.arraycopy(data, 0, body, 2, data.length);
        sendRequest(code, body);
    }

    public void sendRequest(int code, byte[] body) throws IOException {
        int len = 3 + body.length;
        byte[] m = new byte[2 + len];
        m[0] = (byte) len;
        m[1] = (byte) (0x50 | (len >> 8) & 3);
        m[2] = (byte) ((len - 2) >> 8);
        m[3] = (byte) (len - 2);
        m[4] = (byte) code;
        System.arraycopy(body, 0, m, 5, body.length);
        send(m, m.length);
    }

    void readRequests() {
        java.io.BufferedReader lines = new java.io.BufferedReader(new java.io.InputStreamReader(System.in));
        try {
            for (String line; (line = lines.readLine()) != null; ) {
                String[] w = line.trim().split("\\s+");
                if (out == null) {
                    continue;
                }
                if (w[0].equals("open")) {
                    sendRequest(0x30, 7, new byte[] {0, 0});
                } else if (w[0].equals("save") && w.length > 1) {
                    sendRequest(0x31, 8, ("\0" + w[1]).getBytes());
                } else if (w[0].equals("font") && w.length > 2) {
                    byte[] data = java.nio.file.Files.readAllBytes(new File(w[2]).toPath());
                    ByteArrayOutputStream b = new ByteArrayOutputStream();
                    b.write(new byte[] {(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
                    b.write(w[1].getBytes());
                    sendRequest(0x36, 9, b.toByteArray());
                    sendData(9, data);
                    sendRequest(0x36, 9, ("\0\0\0\0" + w[1]).getBytes());
                    log("sent font " + w[1] + ", " + data.length + " bytes");
                } else if (w[0].equals("macro") && w.length > 1) {
                    // [handle 2][last][name, 64 bytes]
                    byte[] item = new byte[65];
                    item[0] = 1;
                    System.arraycopy(w[1].getBytes(), 0, item, 1, Math.min(63, w[1].length()));
                    sendRequest(0x28, 0, item);
                    log("sent macro " + w[1]);
                } else if (w[0].equals("macros")) {
                    sendRequest(0x29, 0x1234, new byte[0]);
                } else if (w[0].equals("say") && w.length > 1) {
                    sendBoardMessage(2, line.trim().substring(4));
                } else if (w[0].equals("talk")) {
                    sendTalkRequest();
                } else if (w[0].equals("unmount")) { // kind 2: [dongle][2][sData 2][cData 2] of the last mount list
                    sendPacket(6, new byte[] {vmDongle, 2, vmS1, vmS2, vmC1, vmC2});
                    log("virtual media: sent unmount (kind 2) for dongle " + vmDongle);
                }
            }
        } catch (IOException e) {
            log("input: " + e.getMessage());
        }
    }

    /** Data for a client file: [last][data] in chunks of up to 900 bytes. */
    void sendData(int handle, byte[] data) throws IOException {
        int at = 0;
        do {
            int n = Math.min(900, data.length - at);
            byte[] chunk = new byte[1 + n];
            chunk[0] = (byte) (at + n == data.length ? 1 : 0);
            System.arraycopy(data, at, chunk, 1, n);
            sendRequest(0x34, handle, chunk);
            at += n;
        } while (at < data.length);
    }

    /** The client's answers: [length 2][code][handle 2][...]. */
    void onAnswer(byte[] p) throws IOException {
        int code = p[2] & 0xff, handle = (p[3] & 0xff) << 8 | (p[4] & 0xff);
        File file = new File(sectorFile.getPath() + ".file");
        if (code == 0xb0) {
            if (p[5] != 0) {
                log("file open: refused (" + p[5] + ")");
                return;
            }
            long size = (long) readInt(p, 12) << 32 | readInt(p, 16) & 0xffffffffL;
            log("file open: " + new String(p, 20, p.length - 20) + ", " + size + " bytes");
            new RandomAccessFile(file, "rw").setLength(0);
            sendRequest(0x32, handle, new byte[0]);
        } else if (code == 0x32) {
            try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
                f.seek(f.length());
                f.write(p, 6, p.length - 6);
            }
            if (p[5] != 0) {
                log("file received: " + file.length() + " bytes in " + file);
                sendRequest(0x33, handle, new byte[0]);
            }
        } else if (code == 0xb1) {
            log("file save: " + (p[5] == 0 ? "accepted" : "refused"));
            if (p[5] == 0) {
                sendData(handle, imageBytes);
                log("file save: sent " + imageBytes.length + " bytes");
            }
        } else if (code == 0x29) {
            int end = 6;
            while (end < Math.min(70, p.length) && p[end] != 0) end++;
            log("macro list item: " + new String(p, 6, end - 6) + (p[5] != 0 ? " (last)" : ""));
        } else if (code == 0x27) {
            log("macro list mode " + p[4]);
        } else {
            log("answer 0x" + Integer.toHexString(code) + ", " + p.length + " bytes");
        }
    }

    /** The second client's speaker (ToolbarPanel SOUND) on channel 6: [0][6][0][7][7][0 0 0][0 on, 1 muted]. */
    void logSound(byte[] p) {
        log("sound " + (p[8] == 0 ? "on" : "muted"));
    }

    /** A key: [0 pressed, 1 released][key code, 2 bytes little-endian]. */
    void logKey(byte[] p, int at) {
        int code = (p[at + 1] & 0xff) | (p[at + 2] & 0xff) << 8;
        int vk = KeyCodeTable.findCodeByKey(code);
        log("key " + (p[at] == 0 ? "pressed " : "released ") + KeyEvent.getKeyText(vk) + " (code " + code + ")");
    }

    void logMouse(byte[] p, int len) {
        if (len == 4 && (p[0] & 0xff) == 0x56) {
            int x = (p[1] & 0xff) | (p[2] & 0x0f) << 8, y = (p[2] & 0xf0) >> 4 | (p[3] & 0xff) << 4;
            log("mouse position " + x + "," + y);
        } else if (len == 4 && (p[0] & 0xf8) == 8) {
            if ((p[0] & 7) == 0 && p[3] != 0) {
                log("mouse wheel " + (p[3] == 1 ? "up" : "down"));
            } else {
                log("mouse buttons " + (p[0] & 7));
            }
        } else if (len > 0 && (p[0] & 0xff) == 0x50) {
            log("display size packet, " + len + " bytes");
        } else {
            log("mouse movement, " + len + " bytes");
        }
    }

    void onPacket(byte[] p) throws IOException {
        switch (p[1]) {
            case 4: {
                int command = (p[2] & 0xff) << 8 | (p[3] & 0xff);
                int len = (p[4] & 0xff) << 8 | (p[5] & 0xff);
                if (command == 8) {
                    String text = new String(p, 13, Math.max(0, Math.min(len, p.length - 6) - 7));
                    log("message-board text to " + (p[6] == 0 ? "all users" : "user " + p[6]) + ": " + text);
                } else if (command >= 9 && command <= 12) {
                    onChat(command, p);
                } else {
                    log("message-board command " + command + ", " + len + " bytes");
                }
                break;
            }
            case 2:
                onArray(p);
                break;
            case 6:
                if (p.length == 9 && p[3] == 7) {
                    logSound(p);
                    break;
                }
                onMedia(p);
                break;
            case 23:
            case 24:
                onMacro(p);
                break;
            case 7:
                log("USB redirection opcode " + p[2] + ", " + p.length + " bytes");
                break;
            case 12: // the shell's port table: [count][12 bytes a port]
                log("port table: " + (p[2] & 0xff) + " port(s)");
                break;
            case 13: // the shell's port switch, "ET..." at its end when secure: the port's picture
                log("port switch, " + p.length + " bytes" + (p.length > 7 && p[p.length - 7] == 'E' && p[p.length - 6] == 'T' ? ", secure" : ""));
                sendFrame();
                break;
            default:
                log("packet on channel " + p[1] + ", " + p.length + " bytes");
        }
    }

    /** Virtual media: a mount list (kind 6) starts the sector requests, data (kind 2) is written to the file. */
    void onMedia(byte[] p) throws IOException {
        int kind = p[3];
        if (p[2] == 0 && kind == 0 && p.length >= 10) {
            onBlockSink(p);
        } else if (kind == 6 && p[8] == 1) {
            int count = p[9] & 0x7f;
            log("virtual media: " + count + " medium(s) mounted");
            if (count == 0) {
                return;
            }
            vmDongle = p[2];
            vmC1 = p[6];
            vmC2 = p[7];
            vmBlocks = readInt(p, 10);
            vmBlockSize = readInt(p, 14);
            vmWrite = readInt(p, 18) == 1;
            vmS1 = p[22];
            vmS2 = p[23];
            vmId = (p[24] & 0xff) << 8 | (p[25] & 0xff);
            startMedium();
        } else if (kind == 2) {
            int len = p.length - 8;
            try (RandomAccessFile f = new RandomAccessFile(sectorFile, "rw")) {
                long at = (long) vmSector * vmBlockSize + (long) vmCount * vmBlockSize - vmDue;
                f.seek(at);
                f.write(p, 8, len);
            }
            vmDue -= len;
            if (vmDue <= 0) {
                log("virtual media: got sectors " + vmSector + ".." + (vmSector + vmCount - 1));
                vmSector += vmCount;
                requestSectors();
            }
        } else {
            log("virtual media packet kind " + kind + ", " + p.length + " bytes");
        }
    }

    void startMedium() throws IOException {
        log("virtual media: medium " + vmId + ", " + vmBlocks + " blocks of " + vmBlockSize + " bytes; writing to " + sectorFile);
        try (RandomAccessFile f = new RandomAccessFile(sectorFile, "rw")) {
            f.setLength(0);
        }
        vmSector = 0;
        requestSectors();
    }

    /** The second client's media, numbered from 0 in the order mounted in a session. */
    int blockSinkMedia;

    /**
     * The second client's virtual media (unnamed.BlockSink's messages on channel 6, big-endian
     * ints): [3][12][blocks][block size][write flag] mounts a medium, [4][0] ends the transfer.
     * The sector requests and the data then go as for the viewer's media.
     */
    void onBlockSink(byte[] p) throws IOException {
        int op = readInt(p, 2);
        if (op == 3 && p.length >= 22) {
            vmId = blockSinkMedia++;
            vmBlocks = readInt(p, 10);
            vmBlockSize = readInt(p, 14);
            vmWrite = readInt(p, 18) == 1;
            vmDongle = vmS1 = vmS2 = 0;
            startMedium();
        } else if (op == 4) {
            blockSinkMedia = 0;
            vmBlocks = 0;
            vmWrite = false;
            log("virtual media: unmounted, the transfer ends");
        } else {
            log("virtual media message " + op + ", " + p.length + " bytes");
        }
    }

    /** Kind 3: [dongle][3][sData 2][medium id 2][first sector 4][sectors 4], at most 64 sectors in all. */
    void requestSectors() throws IOException {
        vmCount = Math.min(8, Math.min(vmBlocks, 64) - vmSector);
        if (vmCount <= 0 && vmWrite) {
            // a writable medium: sector 63 is written back inverted (kind 4, then kind 5 with the
            // data), then read again into the sector file
            vmWrite = false;
            byte[] data = new byte[6 + vmBlockSize];
            try (RandomAccessFile f = new RandomAccessFile(sectorFile, "r")) {
                f.seek(63L * vmBlockSize);
                f.readFully(data, 6, vmBlockSize);
            }
            for (int i = 6; i < data.length; i++) data[i] ^= (byte) 0xff;
            byte[] b = {vmDongle, 4, vmS1, vmS2, (byte) (vmId >> 8), (byte) vmId, 0, 0, 0, 63, 0, 0, 0, 1};
            sendPacket(6, b);
            System.arraycopy(b, 0, data, 0, 6);
            data[1] = 5;
            sendPacket(6, data);
            log("virtual media: sector 63 written (inverted)");
            vmSector = 63;
            vmCount = 1;
        }
        if (vmCount <= 0) {
            log("virtual media: done, " + vmSector + " sectors in " + sectorFile);
            return;
        }
        vmDue = vmCount * vmBlockSize;
        byte[] b = new byte[14];
        b[0] = vmDongle;
        b[1] = 3;
        b[2] = vmS1;
        b[3] = vmS2;
        b[4] = (byte) (vmId >> 8);
        b[5] = (byte) vmId;
        writeInt(b, 6, vmSector);
        writeInt(b, 10, vmCount);
        sendPacket(6, b);
    }

    /**
     * USB redirection (channel 7): [opcode][source][kind][control][data]. Opcode 7 from source 2
     * names the on-board controller, opcode 8 from source 2 adds a device under it: id, parent,
     * sector size, flags, sector count, name.
     */
    void sendUsbDevices() throws IOException {
        byte[] name = "On board USB devices".getBytes();
        byte[] controller = new byte[4 + 8 + name.length + 1];
        controller[0] = 7;
        controller[1] = 2;
        writeInt(controller, 4, 100);
        System.arraycopy(name, 0, controller, 12, name.length);
        sendPacket(7, controller);
        byte[] disk = "USB disk".getBytes();
        byte[] device = new byte[4 + 20 + disk.length + 1];
        device[0] = 8;
        device[1] = 2;
        writeInt(device, 4, 101);
        writeInt(device, 8, 100);
        writeInt(device, 12, 512);
        writeInt(device, 20, 2880);
        System.arraycopy(disk, 0, device, 24, disk.length);
        sendPacket(7, device);
        log("sent USB devices: USB disk");
    }

    /**
     * The message board's requests and the voice chat's frames (commands 9..12 on channel 4,
     * [0][4][command 2][length 2][data]): 9 access [flags: 1 occupy KVM, 2 occupy KM, 0 release,
     * 0x80 busy], answered by user 1's new mode (10) and the result (9: [mode asked][0 = done]);
     * 10 a user's status [user][1][mode], told back to the users (10); 11 a talk request
     * [from][0][to][0][0 4], answered for the user asked (12: accepted); 12 the answer to a talk
     * request [to][0][from][0][answer 4]. What the device sends here goes ciphered.
     */
    void onChat(int command, byte[] p) throws IOException {
        if (command == 9) {
            int flags = p[6] & 0xff, mode = flags & 0x7f;
            log("message-board access request: " + (mode == 1 ? "occupy KVM" : mode == 2 ? "occupy KM" : "release")
                    + ((flags & 0x80) != 0 ? " (busy)" : ""));
            sendChat(10, 1, 1, new byte[] {(byte) flags});
            sendChat(9, 1, flags, new byte[] {0});
            log("sent access reply: done, user 1 mode " + mode);
        } else if (command == 10) {
            log("message-board status of user " + p[6] + ": mode " + (p[8] & 0x7f) + ((p[8] & 0x80) != 0 ? ", chat off" : ", chat on"));
            sendChat(10, p[6], 1, new byte[] {p[8]});
        } else if (command == 11) {
            log("voice: talk request from user " + p[6] + " to user " + p[8]);
            sendChat(12, p[6], 0, new byte[] {p[8], 0, 0, 0, 0, 1});
            log("voice: sent talk answer of user " + p[8] + ": accepted");
        } else {
            log("voice: talk answer of user " + p[8] + " to user " + p[6] + ": " + (readInt(p, 10) != 0 ? "accepted" : "refused"));
        }
    }

    /** Typed "talk": user 2 asks the client's user (1) to talk. */
    void sendTalkRequest() throws IOException {
        sendChat(11, 2, 0, new byte[] {1, 0, 0, 0, 0, 0});
        log("voice: sent talk request from user 2 to user 1");
    }

    /** A channel-4 packet ciphered as the client ciphers its own (bit 3 of the length's high byte). */
    void sendChat(int command, int target, int sub, byte[] data) throws IOException {
        byte[] b = new byte[(8 + data.length + 7) / 8 * 8]; // whole blocks of the counter cipher
        b[1] = 4;
        b[2] = (byte) (command >> 8);
        b[3] = (byte) command;
        b[4] = (byte) ((data.length + 2) >> 8);
        b[5] = (byte) (data.length + 2);
        b[6] = (byte) target;
        b[7] = (byte) sub;
        System.arraycopy(data, 0, b, 8, data.length);
        byte[] step = new byte[b.length], sealed = new byte[b.length + 16];
        int len = aes.encrypt(step, jDES.encrypt(step, 0, b, 0, b.length), sealed);
        byte[] f = new byte[2 + len];
        f[0] = (byte) len;
        f[1] = (byte) (8 | (len >> 8) & 7);
        System.arraycopy(sealed, 0, f, 2, len);
        send(f, f.length);
    }

    /** The ports of the panel array (TV wall): this many, each showing the picture with its number. */
    static final int ARRAY_PORTS = 4;
    int arrayNext;

    /**
     * The panel array on channel 2 ([0][2][type 2][..], shorts big-endian, as the client sends
     * it): 0 start, answered by the first port's status; 1 stop; 2 status [columns][rows][area
     * width][area height][flags][width][height], answered by the next port: its status (3:
     * [major][sub 1..4][flag bits][width][height][refresh]), its picture in width x height tiles
     * and its end (4: [port number 4]); 5 a port chosen [major][sub 1..4], answered by the picture.
     */
    void onArray(byte[] p) throws IOException {
        int type = (p[2] & 0xff) << 8 | p[3] & 0xff;
        if (type == 0) {
            log("panel array: start");
            arrayNext = 0;
            sendArrayStatus(0, 0, 0);
        } else if (type == 1) {
            log("panel array: stop");
        } else if (type == 2) {
            int w = ((p[14] & 0xff) << 8 | p[15] & 0xff) / 16 * 16, h = ((p[16] & 0xff) << 8 | p[17] & 0xff) / 16 * 16;
            if (w < 16 || h < 16) {
                return;
            }
            try {
                Thread.sleep(250); // a few ports a second
            } catch (InterruptedException e) {
            }
            int port = arrayNext++ % ARRAY_PORTS;
            sendArrayStatus(port, w, h);
            BufferedImage picture = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = picture.createGraphics();
            g.drawImage(frame, 0, 0, w, h, null);
            g.setFont(g.getFont().deriveFont(java.awt.Font.BOLD, h / 4f));
            g.setColor(java.awt.Color.yellow);
            g.drawString(String.valueOf(port + 1), w / 16, h - h / 8);
            g.dispose();
            sendTiles(picture);
            sendPacket(2, new byte[] {0, 4, 0, 0, 0, (byte) (port + 1)});
            log("panel array: sent port " + (port + 1) + ", " + w + "x" + h);
        } else if (type == 5) {
            log("panel array: port " + (((p[4] & 0xff) << 8 | p[5] & 0xff) + 1) + " chosen");
            sendVideoMode();
            sendFrame();
        } else {
            log("panel array: message " + type);
        }
    }

    /** Type 3: the port online and powered, full access. */
    void sendArrayStatus(int port, int w, int h) throws IOException {
        sendPacket(2, new byte[] {0, 3, 0, (byte) port, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3,
            (byte) (w >> 8), (byte) w, (byte) (h >> 8), (byte) h, 0, 60});
    }

    /** The macros dialog's list flag (23) and macro (24), which the shell's management server takes. */
    void onMacro(byte[] p) throws IOException {
        if (p[1] == 23) {
            log("macro list flag " + p[p.length - 1]);
            return;
        }
        try {
            aten.Macro.EncMacroData data = (aten.Macro.EncMacroData) aten.utils.Data.DataConversion.getObject(p, 2, p.length - 2);
            aten.Macro.MacroData macro = ((aten.Macro.SysMacro) data.SysUserMacroList.get(0)).getMacroData();
            log("macro " + (data.option == 1 ? "deleted: " : "saved: ") + macro.getName() + ", " + macro.getMacrokey().size() + " key events");
        } catch (ClassNotFoundException e) {
            log("macro: " + e);
        }
    }

    static int readInt(byte[] p, int at) {
        return (p[at] & 0xff) << 24 | (p[at + 1] & 0xff) << 16 | (p[at + 2] & 0xff) << 8 | (p[at + 3] & 0xff);
    }

    static void writeInt(byte[] p, int at, int v) {
        p[at] = (byte) (v >> 24);
        p[at + 1] = (byte) (v >> 16);
        p[at + 2] = (byte) (v >> 8);
        p[at + 3] = (byte) v;
    }
}
