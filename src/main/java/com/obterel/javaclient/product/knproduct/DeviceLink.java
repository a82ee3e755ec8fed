package com.obterel.javaclient.product.knproduct;

import com.obterel.javaclient.BlockCipher;
import com.obterel.javaclient.CipherKey;
import com.obterel.javaclient.SystemUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * One TCP connection to the knproduct device: its streams and the two session ciphers, with the
 * reads, sends and decryption that this product and the second client's session
 * (unnamed.JComm) share.
 */
public class DeviceLink {

    public CipherKey jDES;
    public BlockCipher aes;

    protected Socket socket;
    protected DataInputStream in;
    protected OutputStream out;

    /** A packet sent with bit 3 of its header: AES first, then the counter cipher. */
    public byte[] decrypt(byte[] packet) {
        byte[] step = new byte[packet.length + 16];
        int len = aes.decrypt(packet, packet.length, step);
        if (len < 0) {
            return new byte[0];
        }
        byte[] plain = new byte[len + 8];
        jDES.decrypt(plain, step, 0, len);
        return plain;
    }

    /**
     * A pointer record framed as the device takes it, into out: [length][0x50][payload], or
     * ciphered [length][0x58] and, through both ciphers, [0xAB 0x55][length 2][payload]. It must
     * fit in 256 bytes after the cipher's padding. Returns the frame's length.
     */
    public int framePayload(byte[] payload, int offset, int len, boolean encrypt, byte[] out) {
        if (!encrypt) {
            out[0] = (byte) (len & 0xff);
            out[1] = (byte) 0x50;
            System.arraycopy(payload, offset, out, 2, len);
            return len + 2;
        }
        out[2] = (byte) 0xAB;
        out[3] = (byte) 0x55;
        out[4] = (byte) (len & 0xff);
        out[5] = (byte) ((len >>> 8) & 0xff);
        System.arraycopy(payload, offset, out, 6, len);
        len = SystemUtils.cipherBlock(jDES, aes, out, 2, out, 2, len + 4);
        // only the low byte of the ciphered length is sent
        out[0] = (byte) (len & 0xff);
        out[1] = (byte) 0x58;
        return len + 2;
    }

    public synchronized int sendBytes(byte[] data, int offset, int length) {
        try {
            out.write(data, offset, length);
            out.flush();
            return length;
        } catch (IOException | NullPointerException e) {
            return -1;
        }
    }

    public int readBytes(byte[] buf, int length) {
        return readBytes(buf, 0, length);
    }

    /** Reads exactly length bytes to buf at offset; -2 when the read timed out, -1 when it failed. */
    public int readBytes(byte[] buf, int offset, int length) {
        try {
            in.readFully(buf, offset, length);
            return length;
        } catch (InterruptedIOException e) {
            return -2;
        } catch (IOException e) {
            return -1;
        }
    }
}
