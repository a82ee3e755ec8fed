/*
 * Implements an RSA-style engine on fixed-width big integers: each BitArray64 holds 64 32-bit
 * words with the most significant word at index 0, and results leave as 128 little-endian bytes
 * taken from words 32..63. The constructor stores key material in static fields shared by every
 * instance and builds a work state from a seed and ten id bytes. loadPublicKey fills the publicKey
 * and modulus fields that encryptBlock, encryptSession and splitKeyParts use. Every operation goes
 * through modPow or modPowCopy into modExp, which squares and multiplies with multiply and reduces
 * with modMultiply, while isGreater, add and subtract serve the reductions.
 */
package unnamed;

/**
 * RSA-style cipher on big integers of 64 32-bit words, using
 * square-and-multiply modular exponentiation.
 */
public class CipherEngine
{
    /**
     * Value that sign signs and verify compares against; the constructor packs the seed into words
     * 33..36 and the flag and id bytes into words 37..39, and each verify call adds to it in
     * place.
     */
    BitArray64 workState;

    /**
     * Static, so the four key fields are shared by every CipherEngine; each constructor call
     * replaces all four with new objects, discarding whatever loadPublicKey put into the previous
     * ones.
     */
    private static BitArray64 privateKey;
    private static BitArray64 publicExponent;
    /**
     * Filled by loadPublicKey; encryptBlock, encryptSession and splitKeyParts pass it in modPow's
     * modulus slot, with the modulus field in the exponent slot.
     */
    private static BitArray64 publicKey;
    private static BitArray64 modulus;

    /**
     * Filled only by splitKeyParts: eight bytes from decoded words 33 and 34, while secondPart
     * takes words 35 and 36, thirdPart word 37 and trailer words 32..39.
     */
    public byte[] firstPart;
    public byte[] secondPart;
    public byte[] thirdPart;
    public byte[] trailer;

    /**
     * Set only when the constructor fetched the seed itself; it stays null when a seed was passed
     * in.
     */
    SNFun seedSource;
    /**
     * At least 15 bytes are read from it at construction; bytes from index 15 on are ignored.
     */
    byte[] seed;

    /**
     * Returns the same array the engine packed into workState, not a copy.
     */
    byte[] getSeed()
    {
        return this.seed;
    }

    /**
     * idBytes must hold at least 10 bytes and a passed seed at least 15; shorter arrays throw
     * ArrayIndexOutOfBoundsException while the words are packed.
     */
    public CipherEngine(byte[] idBytes, byte[] seed, byte flag)
    {
        String CLSSTOPFLAG = "CLSSTOPFLAG";
        // placeholder key words
        int[] keyWords = new int[] {
            0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000,
            0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000,
            0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000,
            0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000 };
        int[] exponentWords = new int[] { 0x00000000, 0x00000007 };

        this.privateKey = new BitArray64();
        this.publicExponent = new BitArray64();
        this.publicKey = new BitArray64();
        this.modulus = new BitArray64();

        // sign, verify and loadPublicKey pass privateKey in modPow's modulus slot and
        // publicExponent in its exponent slot.
        this.privateKey.setFromArray(keyWords, 32);
        this.publicExponent.setFromArray(exponentWords, 2);
        this.workState = new BitArray64();
        this.workState.initState();

        // With no seed passed in, one is obtained from a new SNFun by calling loadSerial and then
        // getSerial.
        if (seed == null)
        {
            seedSource = new SNFun();
            seedSource.loadSerial();
            this.seed = seedSource.getSerial();
        }
        else
        {
            this.seed = seed;
        }

        // Bytes are packed little-endian within each word: seed bytes 0..3 become word 33 with
        // byte 0 in the low eight bits.
        this.workState.words[33] = this.seed[0] & 0xFF | (this.seed[1] & 0xFF) << 8 | (this.seed[2] & 0xFF) << 16 | (this.seed[3] & 0xFF) << 24;
        this.workState.words[34] = this.seed[4] & 0xFF | (this.seed[5] & 0xFF) << 8 | (this.seed[6] & 0xFF) << 16 | (this.seed[7] & 0xFF) << 24;
        this.workState.words[35] = this.seed[8] & 0xFF | (this.seed[9] & 0xFF) << 8 | (this.seed[10] & 0xFF) << 16 | (this.seed[11] & 0xFF) << 24;
        // Only three seed bytes go into word 36, so its top byte stays zero.
        this.workState.words[36] = this.seed[12] & 0xFF | (this.seed[13] & 0xFF) << 8 | (this.seed[14] & 0xFF) << 16;

        this.workState.words[37] = flag | (idBytes[0] & 0xFF) << 8 | (idBytes[1] & 0xFF) << 16 | (idBytes[2] & 0xFF) << 24;
        this.workState.words[38] = idBytes[3] & 0xFF | (idBytes[4] & 0xFF) << 8 | (idBytes[5] & 0xFF) << 16 | (idBytes[6] & 0xFF) << 24;
        // Id bytes 7..9 fill the low three bytes of word 39, and its top byte is set to 0x01.
        this.workState.words[39] = idBytes[7] & 0xFF | (idBytes[8] & 0xFF) << 8 | (idBytes[9] & 0xFF) << 16 | 0x01000000;

        // Output buffers for splitKeyParts; their bytes stay zero until it runs.
        this.firstPart = new byte[8];
        this.secondPart = new byte[8];
        this.thirdPart = new byte[4];
        this.trailer = new byte[32];
    }

    /**
     * Packs the input bytes as little-endian words, raises them to the loaded
     * exponent modulo the loaded key and writes the result.
     *
     * @param   data    The input bytes.
     * @param   length  The number of bytes to be considered in data.
     * @param   out     An array where the result will be placed (128 bytes).
     * @param   offset  The start position in out.
     *
     * @return  The number of bytes written (128).
     */
    public int encryptBlock(byte[] data, int length, byte[] out, int offset)
    {
        BitArray64 block = new BitArray64();
        block.initState();

        // Rounds length up to a whole word, so 5 becomes 8 and the loop then reads data[0..7];
        // data must hold the rounded count of bytes.
        length = (length + 3) / 4 * 4;

        for (int pos = 0; pos < length; pos += 4)
        {
            // Input word k lands at index 33 + k, so the block fits only when the rounded length
            // is at most 124 bytes, 31 words filling indices 33..63.
            block.words[(32 + pos / 4 + 1)] = data[pos] & 0xFF | (data[pos + 1] & 0xFF) << 8 | (data[pos + 2] & 0xFF) << 16 | (data[pos + 3] & 0xFF) << 24;
        }

        // modPow takes the modulus third and the exponent fourth, so publicKey is the modulus here
        // and the modulus field the exponent; modPow copies block first, so block can also be the
        // result.
        modPow(block, block, this.publicKey, this.modulus);

        // Writes words 32..63 as 128 little-endian bytes, word 32 first, so out needs 128 bytes
        // from offset.
        for (int word = 32; word < 64; word++)
        {
            out[offset + (word - 32) * 4] = (byte)(block.words[word] & 0xFF);
            out[(offset + (word - 32) * 4 + 1)] = (byte)(block.words[word] >>> 8 & 0xFF);
            out[(offset + (word - 32) * 4 + 2)] = (byte)(block.words[word] >>> 16 & 0xFF);
            out[(offset + (word - 32) * 4 + 3)] = (byte)(block.words[word] >>> 24 & 0xFF);
        }

        return 128;
    }

    /**
     * Raises the work state to the built-in exponent modulo the built-in key
     * and writes the result.
     *
     * @param   out     An array where the signature will be placed (128 bytes).
     * @param   offset  The start position in out.
     *
     * @return  The number of bytes written (128).
     */
    public int sign(byte[] out, int offset)
    {
        // Left uninitialized because modExp calls setOne on the result before any use.
        BitArray64 signature = new BitArray64();

        // workState is only read here, so repeated sign calls give the same bytes until a verify
        // call changes it.
        modPow(signature, this.workState, this.privateKey, this.publicExponent);

        for (int word = 32; word < 64; word++)
        {
            out[offset + (word - 32) * 4] = (byte)(signature.words[word] & 0xFF);
            out[(offset + (word - 32) * 4 + 1)] = (byte)(signature.words[word] >>> 8 & 0xFF);
            out[(offset + (word - 32) * 4 + 2)] = (byte)(signature.words[word] >>> 16 & 0xFF);
            out[(offset + (word - 32) * 4 + 3)] = (byte)(signature.words[word] >>> 24 & 0xFF);
        }

        return 128;
    }

    /**
     * Decodes the 128-byte signature at offset and compares it with workState plus
     * AppConfig.colorDepth. The sum is stored back into workState, so every call, whether it
     * returns true or false, shifts the value that later sign and verify calls use.
     */
    boolean verify(byte[] data, int offset, int length)
    {
        BitArray64 decoded = new BitArray64();
        BitArray64 increment = new BitArray64();
        int[] words = new int[32];

        int word;
        for (word = 0; word < 32; word++)
        {
            words[word] = data[offset + word * 4] & 0xFF | (data[offset + word * 4 + 1] & 0xFF) << 8 | (data[offset + word * 4 + 2] & 0xFF) << 16 | (data[offset + word * 4 + 3] & 0xFF) << 24;
        }

        // word is 32 when the loop ends, so all 32 packed words are loaded.
        decoded.setFromArray(words, word);
        // Same key roles as sign: privateKey as modulus and publicExponent as exponent.
        modPowCopy(decoded, decoded, this.privateKey, this.publicExponent);

        increment.setValue(AppConfig.colorDepth);

        // add wraps at 64 words, dropping any carry out of word 0.
        add(this.workState, this.workState, increment);

        return isEqual(decoded, this.workState);
    }

    /**
     * Reads two 128-byte blocks, at offset and at offset + 128, decodes each as verify does, and
     * assembles publicKey words 32..63 and modulus words 62..63 from them; data must hold 256
     * bytes from offset. Because the fields are static, every engine sees the result until the
     * next constructor call replaces them.
     */
    void loadPublicKey(byte[] data, int offset, int length)
    {
        BitArray64 decoded = new BitArray64();
        int[] words = new int[32];

        int word = 0;

        // Cleared first so that words not copied below hold nothing from an earlier load.
        this.publicKey.clear();
        this.modulus.clear();

        for (word = 0; word < 32; word++)
        {
            words[word] = data[offset + word * 4] & 0xFF | (data[offset + word * 4 + 1] & 0xFF) << 8 | (data[offset + word * 4 + 2] & 0xFF) << 16 | (data[offset + word * 4 + 3] & 0xFF) << 24;
        }

        decoded.setFromArray(words, word);
        modPowCopy(decoded, decoded, this.privateKey, this.publicExponent);

        // Decoded words 46..63 go to publicKey words 32..49 by index word - 16 + 2, so word 46
        // maps to 32 and word 63 to 49.
        for (word = 46; word < 64; word++)
        {
            this.publicKey.words[(word - 16 + 2)] = decoded.words[word];
        }

        for (word = 0; word < 32; word++)
        {
            // The second block starts 128 bytes later: word w reads from byte offset + 4 * (w +
            // 32).
            words[word] = data[offset + (word + 32) * 4] & 0xFF | (data[offset + (word + 32) * 4 + 1] & 0xFF) << 8 | (data[offset + (word + 32) * 4 + 2] & 0xFF) << 16 | (data[offset + (word + 32) * 4 + 3] & 0xFF) << 24;
        }

        decoded.setFromArray(words, word);
        modPowCopy(decoded, decoded, this.privateKey, this.publicExponent);

        // Words 50..63 of the second decode fill publicKey 50..63, so with the first block
        // publicKey words 32..63 are all set.
        for (word = 50; word < 64; word++)
        {
            this.publicKey.words[word] = decoded.words[word];
        }

        // Only two modulus words are set, from decoded words 32 and 33, so the modulus field holds
        // a value of at most 64 bits.
        this.modulus.words[62] = decoded.words[32];
        this.modulus.words[63] = decoded.words[33];
    }

    /**
     * Packs a 16-byte session key into words 33..36 and 32 payload bytes into words 37..44, then
     * encrypts with the same key roles as encryptBlock and writes 128 bytes at offset; sessionKey
     * and payload must be at least 16 and 32 bytes long.
     */
    int encryptSession(byte[] out, int offset, byte[] sessionKey, byte[] payload)
    {
        BitArray64 block = new BitArray64();
        block.initState();

        block.words[33] = sessionKey[0] & 0xFF | (sessionKey[1] & 0xFF) << 8 | (sessionKey[2] & 0xFF) << 16 | (sessionKey[3] & 0xFF) << 24;
        block.words[34] = sessionKey[4] & 0xFF | (sessionKey[5] & 0xFF) << 8 | (sessionKey[6] & 0xFF) << 16 | (sessionKey[7] & 0xFF) << 24;
        block.words[35] = sessionKey[8] & 0xFF | (sessionKey[9] & 0xFF) << 8 | (sessionKey[10] & 0xFF) << 16 | (sessionKey[11] & 0xFF) << 24;
        block.words[36] = sessionKey[12] & 0xFF | (sessionKey[13] & 0xFF) << 8 | (sessionKey[14] & 0xFF) << 16 | (sessionKey[15] & 0xFF) << 24;

        block.words[37] = payload[0] & 0xFF | (payload[1] & 0xFF) << 8 | (payload[2] & 0xFF) << 16 | (payload[3] & 0xFF) << 24;
        block.words[38] = payload[4] & 0xFF | (payload[5] & 0xFF) << 8 | (payload[6] & 0xFF) << 16 | (payload[7] & 0xFF) << 24;
        block.words[39] = payload[8] & 0xFF | (payload[9] & 0xFF) << 8 | (payload[10] & 0xFF) << 16 | (payload[11] & 0xFF) << 24;
        block.words[40] = payload[12] & 0xFF | (payload[13] & 0xFF) << 8 | (payload[14] & 0xFF) << 16 | (payload[15] & 0xFF) << 24;
        block.words[41] = payload[16] & 0xFF | (payload[17] & 0xFF) << 8 | (payload[18] & 0xFF) << 16 | (payload[19] & 0xFF) << 24;
        block.words[42] = payload[20] & 0xFF | (payload[21] & 0xFF) << 8 | (payload[22] & 0xFF) << 16 | (payload[23] & 0xFF) << 24;
        block.words[43] = payload[24] & 0xFF | (payload[25] & 0xFF) << 8 | (payload[26] & 0xFF) << 16 | (payload[27] & 0xFF) << 24;
        block.words[44] = payload[28] & 0xFF | (payload[29] & 0xFF) << 8 | (payload[30] & 0xFF) << 16 | (payload[31] & 0xFF) << 24;

        modPow(block, block, this.publicKey, this.modulus);

        for (int word = 32; word < 64; word++)
        {
            out[offset + (word - 32) * 4] = (byte)(block.words[word] & 0xFF);
            out[(offset + (word - 32) * 4 + 1)] = (byte)(block.words[word] >>> 8 & 0xFF);
            out[(offset + (word - 32) * 4 + 2)] = (byte)(block.words[word] >>> 16 & 0xFF);
            out[(offset + (word - 32) * 4 + 3)] = (byte)(block.words[word] >>> 24 & 0xFF);
        }

        return 128;
    }

    /**
     * Decodes one 128-byte block at offset with publicKey as modulus and the modulus field as
     * exponent, then splits decoded words 32..39 into firstPart, secondPart, thirdPart and
     * trailer.
     */
    void splitKeyParts(byte[] data, int offset, int length)
    {
        int[] words = new int[32];
        BitArray64 decoded = new BitArray64();

        for (int word = 0; word < 32; word++)
        {
            words[word] = data[offset + word * 4] & 0xFF | (data[offset + word * 4 + 1] & 0xFF) << 8 | (data[offset + word * 4 + 2] & 0xFF) << 16 | (data[offset + word * 4 + 3] & 0xFF) << 24;
        }

        decoded.setFromArray(words, 32);

        modPowCopy(decoded, decoded, this.publicKey, this.modulus);

        // Each word is split low byte first, the reverse of the packing in the constructor and
        // encryptBlock.
        this.firstPart[0] = (byte)(decoded.words[33] & 0xFF);
        this.firstPart[1] = (byte)(decoded.words[33] >>> 8 & 0xFF);
        this.firstPart[2] = (byte)(decoded.words[33] >>> 16 & 0xFF);
        this.firstPart[3] = (byte)(decoded.words[33] >>> 24 & 0xFF);

        this.firstPart[4] = (byte)(decoded.words[34] & 0xFF);
        this.firstPart[5] = (byte)(decoded.words[34] >>> 8 & 0xFF);
        this.firstPart[6] = (byte)(decoded.words[34] >>> 16 & 0xFF);
        this.firstPart[7] = (byte)(decoded.words[34] >>> 24 & 0xFF);

        this.secondPart[0] = (byte)(decoded.words[35] & 0xFF);
        this.secondPart[1] = (byte)(decoded.words[35] >>> 8 & 0xFF);
        this.secondPart[2] = (byte)(decoded.words[35] >>> 16 & 0xFF);
        this.secondPart[3] = (byte)(decoded.words[35] >>> 24 & 0xFF);

        this.secondPart[4] = (byte)(decoded.words[36] & 0xFF);
        this.secondPart[5] = (byte)(decoded.words[36] >>> 8 & 0xFF);
        this.secondPart[6] = (byte)(decoded.words[36] >>> 16 & 0xFF);
        this.secondPart[7] = (byte)(decoded.words[36] >>> 24 & 0xFF);

        this.thirdPart[0] = (byte)(decoded.words[37] & 0xFF);
        this.thirdPart[1] = (byte)(decoded.words[37] >>> 8 & 0xFF);
        this.thirdPart[2] = (byte)(decoded.words[37] >>> 16 & 0xFF);
        this.thirdPart[3] = (byte)(decoded.words[37] >>> 24 & 0xFF);

        // sum is an int and wraps modulo 2^32, so an overflowing total keeps only its low 32 bits.
        int sum = 0;

        for (int part = 0; part < 8; part++)
        {
            // Trailer bytes 4p..4p+3 hold decoded word 32 + p; bytes 0..3 are overwritten after
            // the loop.
            this.trailer[(part * 4 + 0)] = (byte)(decoded.words[(32 + part)] & 0xFF);
            this.trailer[(part * 4 + 1)] = (byte)(decoded.words[(32 + part)] >>> 8 & 0xFF);
            this.trailer[(part * 4 + 2)] = (byte)(decoded.words[(32 + part)] >>> 16 & 0xFF);
            this.trailer[(part * 4 + 3)] = (byte)(decoded.words[(32 + part)] >>> 24 & 0xFF);
            sum += decoded.words[(32 + part)];
        }

        // the first trailer word is replaced by the sum of the eight words
        this.trailer[0] = (byte)(sum & 0xFF);
        this.trailer[1] = (byte)(sum >>> 8 & 0xFF);
        this.trailer[2] = (byte)(sum >>> 16 & 0xFF);
        this.trailer[3] = (byte)(sum >>> 24 & 0xFF);
    }

    /**
     * Calculates (base ^ exponent) mod modulus using the
     * square-and-multiply method; base is copied first, so it may
     * be the same object as result.
     * 
     * @param   result       The result of the calculation.
     * @param   base         The base.
     * @param   modulus      The modulus.
     * @param   exponent     The exponent.
     */
    public static void modPow(BitArray64 result, BitArray64 base, BitArray64 modulus, BitArray64 exponent)
    {
        BitArray64 baseCopy = new BitArray64();
        copyInto(baseCopy, base);

        // The arguments are reordered here because modExp takes the exponent before the modulus.
        modExp(result, baseCopy, exponent, modulus);
    }

    /**
     * Runs the same steps as modPow: it copies base so result may be the same object, then calls
     * modExp with the exponent before the modulus.
     */
    public static void modPowCopy(BitArray64 result, BitArray64 base, BitArray64 modulus, BitArray64 exponent)
    {
        BitArray64 baseCopy = new BitArray64();
        copyInto(baseCopy, base);

        modExp(result, baseCopy, exponent, modulus);
    }

    /**
     * Compares two's-complement values word by word from index 0, taking each word as unsigned.
     * Equal values return false, a negative left against a non-negative right returns false, and a
     * non-negative left against a zero right (isNonZero false) returns true, even when left is
     * zero too.
     */
    public static boolean isGreater(BitArray64 left, BitArray64 right)
    {
        if (left.isNegative())
        {
            if (right.isNegative())
            {
                for (int i = 0; i < 64; i++)
                {
                    // Masking with 0xFFFFFFFF widens each word to an unsigned long, so 0x80000000
                    // compares above 0x7FFFFFFF.
                    if ((left.words[i] & 0xFFFFFFFFl) > (right.words[i] & 0xFFFFFFFFl))
                    {
                        return true;
                    }
                    else if ((left.words[i] & 0xFFFFFFFFl) < (right.words[i] & 0xFFFFFFFFl))
                    {
                        return false;
                    }
                }
            }
            else
            {
                return false;
            }
        }
        else if (right.isNonZero())
        {
            for (int i = 0; i < 64; i++)
            {
                if ((left.words[i] & 0xFFFFFFFFl) > (right.words[i] & 0xFFFFFFFFl))
                {
                    return true;
                }
                else if ((left.words[i] & 0xFFFFFFFFl) < (right.words[i] & 0xFFFFFFFFl))
                {
                    return false;
                }
            }
        }
        else
        {
            return true;
        }

        return false;
    }

    public static boolean isEqual(BitArray64 left, BitArray64 right)
    {
        for (int i = 0; i < 64; i++)
        {
            if (left.words[i] != right.words[i])
            {
                return false;
            }
        }

        return true;
    }

    public static void copyInto(BitArray64 target, BitArray64 source)
    {
        for (int i = 0; i < 64; i++)
        {
            target.words[i] = source.words[i];
        }
    }

    /**
     * Adds from word 63 up to word 0, carrying the high 32 bits of each long sum; a carry out of
     * word 0 is dropped, so the sum wraps modulo 2^2048. result may be the same object as either
     * operand, since each word is read before it is written.
     */
    public static void add(BitArray64 result, BitArray64 left, BitArray64 right)
    {
        long sum = 0l;
        int carry = 0;

        for (int i = 63; i >= 0; i--)
        {
            sum = (left.words[i] & 0xFFFFFFFFl) + (right.words[i] & 0xFFFFFFFFl) + (carry & 0xFFFFFFFFl);
            result.words[i] = (int)sum;
            // Example: 0xFFFFFFFF plus 1 gives sum 0x100000000, which stores 0 and carries 1 into
            // the next lower index.
            carry = (int)(sum >>> 32);
        }
    }

    /**
     * Computes left minus right by adding the two's-complement negation of a copy of right, so
     * right keeps its value and result may be the same object as either operand.
     */
    public static void subtract(BitArray64 result, BitArray64 left, BitArray64 right)
    {
        BitArray64 negated = new BitArray64();
        copyInto(negated, right);
        negated.negate();

        add(result, left, negated);
    }

    /**
     * Multiplies magnitudes word by word and applies the sign at the end; word i of left times
     * word j of right is added into index i + j - 63. Both operands are copied before result is
     * cleared, so result may be the same object as left or right, which modExp's squaring relies
     * on.
     */
    public static void multiply(BitArray64 result, BitArray64 left, BitArray64 right)
    {
        BitArray64 absLeft = new BitArray64();
        BitArray64 absRight = new BitArray64();
        long sum;

        // The sign is read from the top bit of word 0 before abs is applied.
        boolean negative = (left.words[0] < 0) != (right.words[0] < 0);

        copyInto(absLeft, left);
        absLeft.abs();
        copyInto(absRight, right);
        absRight.abs();

        result.clear();

        int leftStart;
        // leftStart and rightStart skip leading zero words, so the loops touch only significant
        // words.
        for (leftStart = 0; (leftStart < 64) && (absLeft.words[leftStart] == 0); leftStart++)
        {
            ;
        }

        int rightStart;

        for (rightStart = 0; (rightStart < 64) && (absRight.words[rightStart] == 0); rightStart++)
        {
            ;
        }

        // A zero operand leaves result cleared, that is zero.
        if ((leftStart == 64) || (rightStart == 64))
        {
            return;
        }

        for (int rightIndex = 63; rightIndex >= rightStart; rightIndex--)
        {
            int carry = 0;
            int leftIndex;

            // Example: words 63 and 63 add into index 63, words 62 and 63 into 62; the product
            // must fit in 64 words, as a larger one would drive the index below zero.
            for (leftIndex = 63; leftIndex >= leftStart; leftIndex--)
            {
                sum = (result.words[(rightIndex - (63 - leftIndex))] & 0xFFFFFFFFl) + (absLeft.words[leftIndex] & 0xFFFFFFFFl) * (absRight.words[rightIndex] & 0xFFFFFFFFl) + (carry & 0xFFFFFFFFl);
                result.words[(rightIndex - (63 - leftIndex))] = (int)sum;
                carry = (int)(sum >>> 32);
            }

            // Pushes the row's last carry into higher words until it is absorbed.
            while ((carry != 0) && (leftIndex >= 0))
            {
                sum = (result.words[(rightIndex - (63 - leftIndex))] & 0xFFFFFFFFl) + (carry & 0xFFFFFFFFl);
                result.words[(rightIndex - (63 - leftIndex))] = (int)sum;
                carry = (int)(sum >>> 32);
                leftIndex--;
            }

        }

        if (negative)
        {
            result.negate();
        }
    }

    /**
     * Long division of |dividend| by |divisor| that leaves the quotient, not the remainder, in
     * result, negated when exactly one operand is negative; the remainder is discarded. dividend
     * is copied into result first, so the two may be the same object.
     */
    public static void modReduce(BitArray64 result, BitArray64 dividend, BitArray64 divisor)
    {
        BitArray64 absDivisor = new BitArray64();
        BitArray64 remainder = new BitArray64();
        boolean negative = (dividend.words[0] < 0) != (divisor.words[0] < 0);

        copyInto(result, dividend);
        result.abs();
        copyInto(absDivisor, divisor);
        absDivisor.abs();
        remainder.clear();

        // Moves the dividend's significant words to the front and zero-fills the rest, so the loop
        // runs 32 passes per significant word; a dividend in words 62..63 moves to words 0..1 and
        // gives 64 passes.
        int start;
        for (start = 0; (start < 64) && (result.words[start] == 0); start++)
        {
            ;
        }

        int bits = (64 - start) * 32;

        if (start > 0)
        {
            int dest;

            for (dest = 0; start < 64; dest++)
            {
                result.words[dest] = result.words[(start++)];
            }

            while (dest < 64)
            {
                result.words[(dest++)] = 0;
            }
        }

        // shift-and-subtract long division; result collects the quotient bits
        while (bits-- > 0)
        {
            remainder.shiftLeftInsert(result.shiftLeftInsert(0));

            // isGreater(divisor, remainder) false means the divisor is no larger, so it is
            // subtracted and increment records one quotient bit.
            if (!isGreater(absDivisor, remainder))
            {
                subtract(remainder, remainder, absDivisor);
                result.increment();
            }
        }

        if (negative)
        {
            result.negate();
        }
    }

    /**
     * Reduces a single value modulo |modulus| by shift-and-subtract and leaves the remainder in
     * result, negated when value is negative. value is copied before result is cleared, so modExp
     * can pass result as both.
     */
    public static void modMultiply(BitArray64 result, BitArray64 value, BitArray64 modulus)
    {
        BitArray64 absValue = new BitArray64();
        BitArray64 absModulus = new BitArray64();
        boolean negative = value.words[0] < 0;

        copyInto(absValue, value);
        absValue.abs();

        copyInto(absModulus, modulus);
        absModulus.abs();

        result.clear();

        int start;

        for (start = 0; (start < 64) && (absValue.words[start] == 0); start++)
        {
            ;
        }

        // bits is 32 per significant word of value, which is front-shifted as in modReduce.
        int bits = (64 - start) * 32;

        if (start > 0)
        {
            int dest;

            for (dest = 0; start < 64; dest++)
            {
                absValue.words[dest] = absValue.words[(start++)];
            }

            while (dest < 64)
            {
                absValue.words[(dest++)] = 0;
            }

        }

        // shift-and-subtract reduction; result keeps the remainder
        while (bits-- > 0)
        {
            result.shiftLeftInsert(absValue.shiftLeftInsert(0));

            // result stays below |modulus| before each shift, so after one bit is shifted in it is
            // below twice that, and a single subtraction brings it back into range.
            if (!(isGreater(absModulus, result)))
            {
                subtract(result, result, absModulus);
            }
        }

        if (negative)
        {
            result.negate();
        }
    }

    /**
     * Left-to-right binary exponentiation: for each exponent bit from the top it multiplies by
     * base on a 1 and then squares, except that the last bit is never followed by a square, and
     * each step is reduced with modMultiply. Example with exponent 5 (binary 101): leading zero
     * bits square 1, the first 1 gives base then base^2, the 0 gives base^4, and the final 1 gives
     * base^5.
     */
    public static void modExp(BitArray64 result, BitArray64 base, BitArray64 exponent, BitArray64 modulus)
    {
        result.setOne();

        int start = 0;

        // Skips leading zero words; the exponent must be nonzero, or start runs past index 63 and
        // the read throws.
        while (exponent.words[start] == 0)
        {
            start++;
        }

        int wordIndex;

        // Words start..62 contribute all 32 bits, tested from the top through the sign bit and a
        // left shift; when start is 63 this loop is skipped.
        for (wordIndex = start; wordIndex < 63; wordIndex++)
        {
            int bits = exponent.words[wordIndex];
            for (int bit = 0; bit < 32; bit++)
            {
                if (bits < 0)
                {
                    multiply(result, result, base);
                    modMultiply(result, result, modulus);
                    multiply(result, result, result);
                    modMultiply(result, result, modulus);
                }
                else
                {
                    multiply(result, result, result);
                    modMultiply(result, result, modulus);
                }
                bits <<= 1;
            }
        }

        // wordIndex is 63 here, the lowest word of the exponent.
        int bits = exponent.words[wordIndex];

        for (int bit = 0; bit < 31; bit++)
        {
            if (bits < 0)
            {
                multiply(result, result, base);
                modMultiply(result, result, modulus);
                multiply(result, result, result);
                modMultiply(result, result, modulus);
            }
            else
            {
                multiply(result, result, result);
                modMultiply(result, result, modulus);
            }
            bits <<= 1;
        }

        // the lowest exponent bit only multiplies
        if (bits < 0)
        {
            multiply(result, result, base);
            modMultiply(result, result, modulus);
        }
    }
}
