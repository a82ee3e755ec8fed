/*
 * Encodes client commands as fixed byte frames and writes them through the shared VncSession.
 * Every send method is synchronized on this object, so frames sent through one CommandSender do
 * not interleave with each other. The authentication, hello and goodbye frames encrypt everything
 * after their first byte with the session's encryptCipher before writing. The settings, config,
 * list and range frames are passed to the connection without encryption here. parseMacList decodes
 * a reply buffer into a name list without touching the connection.
 */
package com.obterel.javaclient.product.settings;

import com.obterel.javaclient.AppState;
import com.obterel.javaclient.SystemUtils;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Vector;

import javax.crypto.ShortBufferException;

/*
 * CommandSender.java
 *
 * Builds command packets and sends them to the server.
 */
class CommandSender {

    /**
     * Every frame is written through this session, and its encryptCipher encrypts the handshake
     * and goodbye frames in place.
     */
    VncSession connection;

    CommandSender(VncSession connection){
        this.connection = connection;
    }

    /**
     * The heartbeat is the single byte 16, with no payload and no encryption.
     */
    synchronized void sendHeartbeat() throws IOException {
        connection.writeByte(16);
    }

    /**
     * Writes the MD5 of op, salt and key, fed in that order, into digest[0..15], so digest needs
     * at least 16 bytes. Any exception is caught here and the method returns normally.
     */
    synchronized void computeDigest(byte[] digest, byte op, byte[] salt, byte[] key) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(op);
            md5.update(salt);
            md5.update(key);
            md5.digest(digest, 0, 16);
        } catch (Exception ignored) {
        }
    }

    /**
     * Layout: opcode, mode, a 2-byte big-endian count of the bytes after the first four, server
     * model id, salt length, salt, then each char as two bytes, low byte first. Example: 16 salt
     * bytes and message "ab" give len 26 and a length field of 22 (0x00 0x16).
     */
    synchronized void sendAuthentication(int mode, int serverModelId, byte[] salt, int saltLength, String message) throws IOException, ShortBufferException {
        // 264 covers the six fixed bytes plus up to 255 salt bytes, the most a one-byte salt
        // length can describe; each char adds two more.
        byte[] buffer = new byte[264 + 2 * message.length()];
        int len = 0;
        buffer[len] = (byte) -55;
        len++;
        buffer[len] = (byte) mode;
        len++;
        // Bytes 2-3 hold the payload length, filled in below.
        len += 2;
        buffer[len] = (byte) serverModelId;
        len++;
        buffer[len] = (byte) saltLength;
        len++;

        for (int i = 0; i < saltLength; i++) {
            buffer[len] = salt[i];
            len++;
        }

        for (int i = 0; i < message.length(); i++) {
            buffer[len] = (byte) (message.charAt(i) & 0xff);
            len++;
            buffer[len] = (byte) ((message.charAt(i) >> 8) & 0xff);
            len++;
        }

        buffer[2] = (byte) (((len - 4) >> 8) & 0xff);
        buffer[3] = (byte) ((len - 4) & 0xff);

        // Encrypts bytes 1 to len-1 in place, so byte 0 stays readable; the length field must
        // already be filled in, or the encrypted copy would carry zeros.
        connection.encryptCipher.update(buffer, 1, len - 1, buffer, 1);
        connection.writeBytes(buffer, 0, len);
    }

    /**
     * The value goes low byte first, unlike the big-endian fields of the other frames: 0x1234 is
     * sent as 0x34 0x12, and only the low 16 bits are kept.
     */
    synchronized void sendSetting(int settingType, int settingValue) throws IOException {
        byte[] buffer = new byte[4];
        buffer[0] = (byte) -48;
        buffer[1] = (byte) settingType;
        buffer[2] = (byte) settingValue;
        buffer[3] = (byte) (settingValue >> 8);
        connection.write(buffer);
    }

    /**
     * Byte 0 is zero, and bytes 1-3 and 17-19 stay zero from array initialization. The 16-bit
     * fields are big-endian, so 9600 becomes 0x25 0x80 and any higher bits are dropped.
     */
    synchronized void sendConfig(int portId, int flags, boolean enable, boolean onLine, int baudRate, int dataBits, int parity, int stopBits, int flowControl, int deviceType) throws IOException {
        byte[] buffer = new byte[20];
        buffer[0] = (byte) 0;
        buffer[4] = (byte) portId;
        buffer[5] = (byte) flags;
        buffer[6] = (byte) (enable ? 1 : 0);
        buffer[7] = (byte) (onLine ? 1 : 0);
        buffer[8] = (byte) ((baudRate >> 8) & 0xff);
        buffer[9] = (byte) (baudRate & 0xff);
        buffer[10] = (byte) ((dataBits >> 8) & 0xff);
        buffer[11] = (byte) (dataBits & 0xff);
        buffer[12] = (byte) ((parity >> 8) & 0xff);
        buffer[13] = (byte) (parity & 0xff);
        buffer[14] = (byte) stopBits;
        buffer[15] = (byte) flowControl;
        buffer[16] = (byte) deviceType;
        connection.write(buffer);
    }

    /**
     * Bytes 2-3 hold the count, and each of the first length entries of list follows as a 4-byte
     * big-endian int, so length 2 gives a 12-byte frame.
     */
    synchronized void sendList(int[] list, int length) throws IOException {
        byte[] buffer = new byte[4 + 4 * length];
        buffer[0] = (byte) 2;
        buffer[2] = (byte) ((length >> 8) & 0xff);
        buffer[3] = (byte) (length & 0xff);

        for (int i = 0; i < length; i++) {
            buffer[4 + 4 * i] = (byte) ((list[i] >> 24) & 0xff);
            buffer[5 + 4 * i] = (byte) ((list[i] >> 16) & 0xff);
            buffer[6 + 4 * i] = (byte) ((list[i] >> 8) & 0xff);
            buffer[7 + 4 * i] = (byte) (list[i] & 0xff);
        }

        connection.write(buffer);
    }

    /**
     * The enable flag comes first, then the four bounds as 16-bit big-endian values.
     */
    synchronized void sendRange(int startA, int endA, int startB, int endB, boolean enable) throws IOException {
        byte[] buffer = new byte[10];
        buffer[0] = (byte) 3;
        buffer[1] = (byte) (enable ? 1 : 0);
        buffer[2] = (byte) ((startA >> 8) & 0xff);
        buffer[3] = (byte) (startA & 0xff);
        buffer[4] = (byte) ((endA >> 8) & 0xff);
        buffer[5] = (byte) (endA & 0xff);
        buffer[6] = (byte) ((startB >> 8) & 0xff);
        buffer[7] = (byte) (startB & 0xff);
        buffer[8] = (byte) ((endB >> 8) & 0xff);
        buffer[9] = (byte) (endB & 0xff);
        connection.write(buffer);
    }

    /**
     * Only the first four bytes are sent: the authentication opcode, mode and a zero length field,
     * with bytes 1-3 encrypted in place.
     */
    synchronized void sendHello(int mode) throws IOException, ShortBufferException {
        byte[] buffer = new byte[16];

        int len = 0;
        buffer[len] = (byte) -55;
        len++;
        buffer[len] = (byte) mode;
        len++;
        len += 2;

        connection.encryptCipher.update(buffer, 1, (len - 1), buffer, 1);
        connection.writeBytes(buffer, 0, len);
    }

    /**
     * The opcode stays clear and three zero bytes are encrypted. Failures are caught here, so the
     * method declares no exceptions.
     */
    synchronized void sendGoodbye() {
        byte[] buffer = new byte[4];
        buffer[0] = (byte) -51;
        buffer[1] = 0;
        buffer[2] = 0;
        buffer[3] = 0;

        try {
            connection.encryptCipher.update(buffer, 1, 3, buffer, 1);
            connection.write(buffer);
        } catch (Exception ignored) {
        }
    }

    // Returns currently selected name.
    String parseMacList(Vector list, byte[] buffer, int offset, int maxCount) {
        // Reply layout from offset: a 64-byte NUL-terminated selected name, a 4-byte big-endian
        // count, then count names of 64 bytes each.
        byte[] name = new byte[64];
        list.clear();
        // The translated "None" always comes first, so each parsed name sits one index later in
        // list.
        list.add(AppState.getInstance().translate("None"));

        int pos = offset;
        System.arraycopy(buffer, pos, name, 0, name.length);
        pos += name.length;

        String selected = SystemUtils.readCStringAt(name, 0, name.length);

        int count = SystemUtils.readBigEndianInt(buffer, pos);
        pos += 4;

        // The loop stops once fewer than 64 bytes remain. For example, offset 0 with count 2 needs
        // a buffer of at least 196 bytes.
        for (int i = 0; i < count && pos >= 0 && pos <= buffer.length - name.length; i++) {
            System.arraycopy(buffer, pos, name, 0, name.length);
            pos += name.length;
            list.add(SystemUtils.readCStringAt(name, 0, 64));
        }

        return selected;
    }
}
