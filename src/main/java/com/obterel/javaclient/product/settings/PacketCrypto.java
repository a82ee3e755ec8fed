/*
 * Puts an encrypted payload behind a plain header made of the DeviceID= prefix, this session's
 * config file id, a NUL, a random offset and a 1024-byte random block. The 32-byte key is never
 * written out. encodeHeader derives it by walking the block from the offset with fillKeystream,
 * and decodeHeader rebuilds it with readKeystream from the received block. Both sides may XOR a
 * hash into the key, so they must pass the same hash. Both read the device ID from
 * VncSession.getServerInfo().
 */
package com.obterel.javaclient.product.settings;

import com.obterel.javaclient.BlockCipher;
import com.obterel.javaclient.SystemUtils;

import java.security.SecureRandom;
import java.util.Random;

/*
 * PacketCrypto.java
 *
 * Wraps a payload in a header carrying the device ID and a random block
 * from which the encryption key is derived.
 */
public class PacketCrypto {

    public static final String DEVICE_ID_PREFIX = "DeviceID=";

    public static final int BLOCK_SIZE = 1024;
    public static final int KEY_SIZE = 32;

    /**
     * One shared SecureRandom supplies both the block bytes and the offset.
     */
    static Random random = new SecureRandom();

    /**
     * Adds bytes as unsigned values, so 0xFF and 0x01 sum to 256.
     */
    static long sumBytes(byte[] buf, int offset, int length) {
        long result = 0;
        while (length > 0) {
            result += (long) (buf[offset++] & 0xff);
            length--;
        }
        return result;
    }

    /**
     * Each key byte is the block byte at pos, and pos then advances by that byte plus one,
     * wrapping at blockLength. Example: from offset 10 with block[10] = 5, key[0] is 5 and the
     * next read is at 16.
     */
    static void fillKeystream(int offset, byte[] block, int blockLength, byte[] key, int keyLength) {
        // Randomize the block.
        for (int i = 0; i < blockLength; i++) {
            block[i] = (byte) (random.nextInt() + 1);
        }

        int pos = offset;
        for (int i = 0; i < keyLength; i++) {
            key[i] = block[pos];
            pos = (pos + (key[i] & 0xff) + 1) % blockLength;
        }
    }

    /**
     * Repeats fillKeystream's walk over a block stored at startIndex in a larger array, so the
     * same block and offset yield the same key. An offset below zero or above blockLength returns
     * false and leaves key untouched.
     */
    static boolean readKeystream(int offset, byte[] block, int startIndex, int blockLength, byte[] key, int keyLength) {
        int pos = offset;

        if (pos >= 0 && pos <= blockLength) {
            for (int i = 0; i < keyLength; i++) {
                key[i] = block[pos + startIndex];
                pos = (pos + (key[i] & 0xff) + 1) % blockLength;
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Writes the header, block and ciphertext into dest starting at destIndex and returns the
     * index just past the ciphertext, so dest needs room for all of it.
     */
    static long encodeHeader(byte[] src, int length, byte[] dest, int destIndex, byte[] hash) {

        int pos = destIndex;

        // Set the prefix string
        int len = PacketCrypto.DEVICE_ID_PREFIX.length();
        SystemUtils.copyStringBytesAt(PacketCrypto.DEVICE_ID_PREFIX, dest, pos, len);
        pos += len;

        // Set the device ID.
        len = VncSession.getServerInfo().getConnection().getConfigFileId().length();
        SystemUtils.copyStringBytesAt(VncSession.getServerInfo().getConnection().getConfigFileId(), dest, pos, len);
        pos += len;
        dest[pos++] = 0;

        // Generate a random offset into the block (0 to BLOCK_SIZE - 1).
        int offset = 1 + random.nextInt(BLOCK_SIZE);
        // Example: a draw of 1023 gives 1024, which wraps to 0.
        offset %= BLOCK_SIZE;
        SystemUtils.writeBigEndianInt(dest, pos, offset);
        pos += 4;

        // Place a block of random bytes from which the key is taken.
        int blockLength = BLOCK_SIZE;
        byte[] block = new byte[blockLength];

        int keyLength = KEY_SIZE;
        byte[] key = new byte[keyLength];
        fillKeystream(offset, block, blockLength, key, keyLength);

        System.arraycopy(block, 0, dest, pos, blockLength);
        pos += blockLength;

        // Mix the hash into the key
        if (hash != null && hash.length > 0) {
            for (int i = 0; i < hash.length; i++) {
                key[i] = (byte) ((key[i] & 0xff) ^ (hash[i] & 0xff));
            }
        }

        // Encrypt the payload
        BlockCipher aes = new BlockCipher();
        aes.init(1, key, 2, null);

        byte[] outBuf = dest;
        // The output buffer lets encrypt return up to KEY_SIZE bytes more than the payload.
        int limit = length + KEY_SIZE;
        byte[] inBuf = new byte[limit];
        int outLen = aes.encrypt(src, length, inBuf);

        // Copy the ciphertext to the destination.
        System.arraycopy(inBuf, 0, outBuf, pos, outLen);

        pos += outLen;

        return pos;
    }

    /**
     * Returns -1 when the device ID at index prefixLen differs from this session's, or when the
     * offset is out of range. The prefix bytes themselves are skipped, not compared. Otherwise it
     * returns decrypt's result for every byte after the block.
     */
    static int decodeHeader(byte[] src, int length, byte[] dest, byte[] hash) {
        int pos = 0;

        // The device ID must follow the prefix.
        byte[] prefix = VncSession.getServerInfo().getConnection().getConfigFileId().getBytes();
        int prefixLen = PacketCrypto.DEVICE_ID_PREFIX.length();

        boolean ok = SystemUtils.regionMatches(src, prefixLen, prefix, 0, prefix.length);
        if (ok) {
            pos += prefixLen;
        } else {
            return -1;
        }
        pos += prefix.length;
        pos += 1;

        // Read the offset into the key block.
        int offset = SystemUtils.readBigEndianInt(src, pos);
        pos += 4;

        int keyLen = KEY_SIZE;
        byte[] key = new byte[keyLen];
        ok = readKeystream(offset, src, pos, BLOCK_SIZE, key, keyLen);
        if (!ok) {
            return -1;
        }
        pos += BLOCK_SIZE;

        // Mix the hash into the key
        if (hash != null && hash.length > 0) {
            for (int i = 0; i < hash.length; i++) {
                key[i] = (byte) ((key[i] & 0xff) ^ (hash[i] & 0xff));
            }
        }

        BlockCipher aes = new BlockCipher();
        aes.init(1, key, 2, null);

        byte[] srcdata = new byte[length];
        int len = length - pos;
        System.arraycopy(src, pos, srcdata, 0, len);
        return aes.decrypt(srcdata, len, dest);
    }
}
