/*
 * Implements ServerListInterface with a fixed 8-byte header, a parser that fills a ServerEntry,
 * and a default port of 8000.
 */
package com.obterel.javaclient.product.settings;

import com.obterel.javaclient.ServerEntry;
import com.obterel.javaclient.ServerListInterface;
import com.obterel.javaclient.SystemUtils;

public class StreamProtocol
    implements ServerListInterface
{

    public StreamProtocol()
    {
    }

    /**
     * A new array is built on every call, so a caller may change the returned bytes; the last two
     * are zero.
     */
    public byte[] getHeader()
    {
        byte af[] = new byte[8];
        af[0] = 73;
        af[1] = 80;
        af[2] = 56;
        af[3] = 48;
        af[4] = 48;
        af[5] = 48;
        af[6] = 0;
        af[7] = 0;
        return af;
    }

    /**
     * Decodes a 20-byte name from the start of af, skips 4 bytes, then reads little-endian ints at
     * offsets 24 and 28, the first kept as decimal versionText and the second as code; the result
     * is always 0.
     */
    public int parseHeader(byte af[], int i, ServerEntry serverentry)
    {
        int j = 0;
        serverentry.name = serverentry.name = SystemUtils.decodeTextBytes(af, 0, 20);
        j += 20;
        j += 4;
        int k = SystemUtils.readLittleEndianInt(af, j);
        j += 4;
        serverentry.code = SystemUtils.readLittleEndianInt(af, j);
        j += 4;
        serverentry.versionText = Integer.toString(k);
        return 0;
    }

    public int getDefaultPort()
    {
        return 8000;
    }
}
