package unnamed;

/**
 * One transfer of a virtual medium as BlockSink passes it to its listeners: the message type and
 * packet length, the first sector (addr), the sector count or byte length, the offset of a data
 * chunk, and the data collected so far.
 */
public class UsbRequest {
   int opType;
   int status;
   int addr;
   int length;
   int offset;
   byte[] buffer = new byte[2048];
   int bufferPos = 0;

   public void setOpType(int opType) {
      this.opType = opType;
   }

   public void setStatus(int status) {
      this.status = status;
   }

   public void setAddr(int addr) {
      this.addr = addr;
   }

   public int getAddr() {
      return this.addr;
   }

   public void setLength(int length) {
      this.length = length;
   }

   public int getLength() {
      return this.length;
   }

   public void setOffset(int offset) {
      this.offset = offset;
   }

   public int getOffset() {
      return this.offset;
   }

   public byte[] getBuffer() {
      return this.buffer;
   }

   public int getBufferPos() {
      return this.bufferPos;
   }

   /** Appends len bytes of data at off; the buffer grows to hold them. */
   public void appendData(byte[] data, int off, int len) {
      if (this.bufferPos + len > this.buffer.length) {
         byte[] grown = new byte[Math.max(this.buffer.length * 2, this.bufferPos + len)];
         System.arraycopy(this.buffer, 0, grown, 0, this.bufferPos);
         this.buffer = grown;
      }
      System.arraycopy(data, off, this.buffer, this.bufferPos, len);
      this.bufferPos += len;
   }

   /** Empties the data; the next appendData starts at 0. */
   public void reset() {
      this.bufferPos = 0;
   }
}
