/*
 * Builds and parses packets whose payload is encrypted with a key stream drawn from a random
 * buffer. encodePacket writes the DeviceID tag, the product config key and a zero byte, then a
 * random start offset, a 1024-byte random buffer and the ciphertext. initKeyStream picks the 32
 * key bytes by hopping through that buffer. decodePacket checks the key, rebuilds the same stream
 * with readKeyStream from the sent offset and buffer, and decrypts the rest. Both sides can XOR
 * the stream with the same custom key.
 */
package alvodor;

import java.security.SecureRandom;
import java.util.Random;

import alvodor.cipher.ByteCipher;

public class PacketCrypto
{
    public static final String DEVICE_ID_PREFIX = "DeviceID=";
    /**
     * Size of the random buffer carried in each packet, and the modulus for every key-stream hop.
     */
    public static final int BUFFER_SIZE     = 1024;
    /**
     * Number of key-stream bytes handed to the cipher.
     */
    public static final int KEY_SIZE        = 32;

    
    /**
     * One generator shared by the buffer bytes and the start offset.
     */
    static Random   random = new SecureRandom();
    

    /**
     * Adds the bytes as unsigned values, e.g. {0xFF, 0x01} gives 256.
     */
    static long sumBytes(byte[] data, int offset, int count)
    {
        long sum = 0;
        while (count > 0)
        {
            sum += data[offset++] & 0xFF;
            count--;
        }
        return sum;
    }


    static void initKeyStream(int startOffset, byte[] buffer, int bufLen, byte[] keyStream, int streamLen)
    {
        int i;
        for (i=0; i<bufLen; i++)
            buffer[i] = (byte) (random.nextInt() + 1);
        
        int offset = startOffset;
        
        // Each key byte is taken at offset, then offset jumps ahead by that byte's value plus one,
        // wrapping at bufLen; e.g. offset 10 holding 5 moves to 16. readKeyStream repeats this
        // exact walk, so the two must stay in step.
        for (i=0; i<streamLen; i++)
        {
            keyStream[i] = buffer[offset];
            offset = (offset + (keyStream[i]&0xFF) + 1) % bufLen;
        }
    }
    

    static boolean readKeyStream(int startOffset, byte[] buffer, int bufOffset, int bufLen, byte[] keyStream, int keyLen)
    {
        int offset = startOffset;
        
        // The start offset comes from the packet, so it is range-checked before any indexing.
        if (offset < 0 || offset >= bufLen)
            return false;
        
        // Ensures bufLen bytes starting at bufOffset fit in buffer; since offset stays below
        // bufLen, every read in the loop stays inside the array.
        if (bufOffset < 0 || bufLen > buffer.length - bufOffset)
            return false;
        
        for (int i=0; i<keyLen; i++)
        {
            keyStream[i] = buffer[offset + bufOffset];
            offset = (offset + (keyStream[i]&0xFF) + 1) % bufLen;
        }
        return true;
    }
    

    static long encodePacket(byte[] data, int dataLen, byte[] outBuffer, int outOffset, 
            byte[] customKey)
    {
        int offset = outOffset;
        
        // write DeviceID tag
        int len = PacketCrypto.DEVICE_ID_PREFIX.length();
        ByteUtil.copyString(PacketCrypto.DEVICE_ID_PREFIX, outBuffer, offset, len);
        offset += len;
        
        // write the product config key, followed by a zero byte
        len = ProductConfig.configKey.length();
        ByteUtil.copyString(ProductConfig.configKey, outBuffer, offset, len);
        offset += len;
        outBuffer[offset++] = 0;
        
        // get random number in range [0..BUFFER_SIZE-1]
        int randNum = (random.nextInt(PacketCrypto.BUFFER_SIZE) + 1) % PacketCrypto.BUFFER_SIZE;
        ByteUtil.putInt(outBuffer, offset, randNum);
        offset += 4;
        
        // generate key stream
        byte[] keyBuffer = new byte[PacketCrypto.BUFFER_SIZE];
        byte[] keyStream = new byte[PacketCrypto.KEY_SIZE];
        PacketCrypto.initKeyStream(randNum, keyBuffer, keyBuffer.length, keyStream, keyStream.length);
        // The whole buffer is sent so the receiver can repeat the walk from randNum.
        System.arraycopy(keyBuffer, 0, outBuffer, offset, keyBuffer.length);
        offset += PacketCrypto.BUFFER_SIZE;
        
        // if customKey is defined, use it to further encrypt key-stream
        if (customKey!=null && customKey.length>0)
        {
            for (int i=0; i<customKey.length; i++)
                keyStream[i] = (byte) ((keyStream[i]&0xFF) ^ (customKey[i]&0xFF));
        }
        
        // encrypt the data using the key stream
        ByteCipher swapper = new ByteCipher();
        swapper.init(1, keyStream, 2, null);
        // Sized 32 bytes above dataLen to leave room for the cipher's output.
        byte[] encBuffer = new byte[dataLen+32];
        len = swapper.encrypt(data, dataLen, encBuffer);
        System.arraycopy(encBuffer, 0, outBuffer, offset, len);
        offset += len;
        
        // Returns the end position in outBuffer, which includes outOffset, not the packet length
        // alone.
        return offset;
    }
    

    static int decodePacket(byte[] recvData, int recvDataLen, byte[] decryptedData, byte[] customKey)
    {
        int returnDataLen = 0;
        
        // verify the packet contains the product config key after the DeviceID tag
        byte[] snHdr = ProductConfig.configKey.getBytes();
        int offset = PacketCrypto.DEVICE_ID_PREFIX.length();
        // The header minimum is tag, key, zero byte, the 4-byte offset and the 1024-byte buffer;
        // shorter or out-of-range lengths fail with -1 before any read.
        if (recvDataLen < 0 || recvDataLen > recvData.length
                || recvDataLen < offset + snHdr.length + 1 + 4 + PacketCrypto.BUFFER_SIZE)
            return -1;
        if (! ByteUtil.bytesEqual(recvData, offset, snHdr, 0, snHdr.length))
            return -1;
        // Skips the key and its zero terminator to reach the offset field.
        offset += snHdr.length + 1;
        
        // read the random number used during key generation
        int randNum = ByteUtil.getInt(recvData, offset);
        offset += 4;
        
        // read the key-stream
        byte[] keyStream = new byte[PacketCrypto.KEY_SIZE];
        if (! PacketCrypto.readKeyStream(randNum, recvData, offset, PacketCrypto.BUFFER_SIZE, 
                keyStream, keyStream.length))
        {
            return -1;
        }
        offset += PacketCrypto.BUFFER_SIZE;
        
        // if customKey is defined, modify decoded keyStream again
        if (customKey!=null && customKey.length>0)
        {
            // XOR is its own inverse, so the same custom key restores the stream that encodePacket
            // used.
            for (int i=0; i<customKey.length; i++)
                keyStream[i] = (byte) ((keyStream[i]&0xFF) ^ (customKey[i]&0xFF));
        }
        
        // extract part of received data and try to decrypt it
        ByteCipher swapper = new ByteCipher();
        swapper.init(1, keyStream, 2, null);
        byte[] encBuffer = new byte[recvDataLen];
        // Everything after the buffer is ciphertext, which may be zero bytes long.
        int decLen = recvDataLen - offset;
        System.arraycopy(recvData, offset, encBuffer, 0, decLen);
        returnDataLen = swapper.decrypt(encBuffer, decLen, decryptedData);
        
        return returnDataLen;
    }
}
