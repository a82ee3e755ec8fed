/*
 * Encrypts and decrypts data in 8-byte blocks, each under a key of its own. A 32-bit counter is
 * enciphered under the counter key, and the result becomes the key for an outer layer applied
 * after the data-key layer. encrypt and decrypt loop over the blocks, copy each into a scratch
 * buffer and pass it to the matching per-block routine, which advances its own counter. Both
 * counters start from the same seed. The n-th block decrypted therefore pairs with the n-th block
 * encrypted only when blocks are processed in the same order.
 */
package unnamed;

public class CounterBlockCipher extends ctrlAltPending {
   /**
    * Both keys copy the first 8 bytes of the constructor arguments, so later changes to the
    * caller's arrays have no effect, and each argument must hold at least 8 bytes.
    */
   private byte[] dataKey = new byte[8];
   private byte[] counterKey = new byte[8];
   /**
    * Each counter is incremented once per block, after use. Past Integer.MAX_VALUE it wraps
    * negative, but the unsigned shifts still emit all 32 bits, so the counter cycles through 2^32
    * values.
    */
   private int encryptCounter;
   private int decryptCounter;
   /**
    * These scratch buffers are reused by every call. Both public methods synchronize on this
    * instance, so encrypt and decrypt cannot interleave their use of them.
    */
   byte[] outputBlock = new byte[8];
   byte[] inputBlock = new byte[8];
   byte[] keyStream = new byte[8];
   byte[] workBlock = new byte[8];

   public CounterBlockCipher(byte[] firstKey, byte[] secondKey, byte[] counterSeed) {
      for(int i = 0; i < 8; ++i) {
         this.dataKey[i] = firstKey[i];
         this.counterKey[i] = secondKey[i];
      }

      // Little-endian initial counter value shared by both directions
      this.encryptCounter = counterSeed[0] & 255 | (counterSeed[1] & 255) << 8 | (counterSeed[2] & 255) << 16 | (counterSeed[3] & 255) << 24;
      // From here on the two directions advance independently.
      this.decryptCounter = this.encryptCounter;
   }

   public synchronized int encrypt(byte[] output, int outputOffset, byte[] input, int inputOffset, int length) {
      int blocks;
      // Length is rounded up to whole blocks: 13 gives 13 % 8 = 5, so 2 blocks, 16 bytes read and
      // written, and 16 returned. The input must therefore hold the padding bytes past length.
      if(length % 8 > 0) {
         blocks = length / 8 + 1;
      } else {
         blocks = length / 8;
      }

      for(int block = 0; block < blocks; ++block) {
         for(int i = 0; i < 8; ++i) {
            this.inputBlock[i] = input[block * 8 + i + inputOffset];
         }

         this.encryptCounterBlock(this.outputBlock, this.inputBlock);

         for(int i = 0; i < 8; ++i) {
            output[block * 8 + i + outputOffset] = this.outputBlock[i];
         }
      }

      return blocks * 8;
   }

   public synchronized void decrypt(byte[] output, byte[] input, int inputOffset, int length) {
      // A trailing partial block is dropped, so length 13 decrypts one block. Output always starts
      // at index 0, because this method has no output offset.
      int blocks = length / 8;

      for(int block = 0; block < blocks; ++block) {
         for(int i = 0; i < 8; ++i) {
            this.inputBlock[i] = input[block * 8 + i + inputOffset];
         }

         this.decryptCounterBlock(this.outputBlock, this.inputBlock);

         for(int i = 0; i < 8; ++i) {
            output[block * 8 + i] = this.outputBlock[i];
         }
      }

   }

   // Derives a per-block key from the counter, then enciphers with the data key and that derived key
   private void encryptCounterBlock(byte[] output, byte[] input) {
      // The counter block has bytes 0-3 set to zero and the counter little-endian in bytes 4-7;
      // counter 258 gives 0,0,0,0,2,1,0,0.
      this.workBlock[3] = this.workBlock[2] = this.workBlock[1] = this.workBlock[0] = 0;
      this.workBlock[4] = (byte)(this.encryptCounter & 255);
      this.workBlock[5] = (byte)(this.encryptCounter >>> 8 & 255);
      this.workBlock[6] = (byte)(this.encryptCounter >>> 16 & 255);
      this.workBlock[7] = (byte)(this.encryptCounter >>> 24 & 255);
      ++this.encryptCounter;
      // Each encipher uses the key loaded just before it, so every loadKey must stay paired with
      // the call that follows it.
      ctrlAltPending.loadKey(this.counterKey);
      ctrlAltPending.encipher(this.keyStream, this.workBlock);

      int i;
      for(i = 0; i < 8; ++i) {
         this.workBlock[i] = input[i];
      }

      ctrlAltPending.loadKey(this.dataKey);
      ctrlAltPending.encipher(output, this.workBlock);

      for(i = 0; i < 8; ++i) {
         this.workBlock[i] = output[i];
      }

      // The enciphered counter now serves as the key for the second layer.
      ctrlAltPending.loadKey(this.keyStream);
      ctrlAltPending.encipher(output, this.workBlock);
   }

   // Reverses encryptCounterBlock using the matching counter value
   private void decryptCounterBlock(byte[] output, byte[] input) {
      this.workBlock[3] = this.workBlock[2] = this.workBlock[1] = this.workBlock[0] = 0;
      this.workBlock[4] = (byte)(this.decryptCounter & 255);
      this.workBlock[5] = (byte)(this.decryptCounter >>> 8 & 255);
      this.workBlock[6] = (byte)(this.decryptCounter >>> 16 & 255);
      this.workBlock[7] = (byte)(this.decryptCounter >>> 24 & 255);
      ++this.decryptCounter;
      ctrlAltPending.loadKey(this.counterKey);
      ctrlAltPending.encipher(this.keyStream, this.workBlock);

      int i;
      for(i = 0; i < 8; ++i) {
         this.workBlock[i] = input[i];
      }

      // The layers come off in reverse order: the counter-derived key first, the data key last.
      ctrlAltPending.loadKey(this.keyStream);
      ctrlAltPending.decipher(output, this.workBlock);

      for(i = 0; i < 8; ++i) {
         this.workBlock[i] = output[i];
      }

      ctrlAltPending.loadKey(this.dataKey);
      ctrlAltPending.decipher(output, this.workBlock);
   }
}
