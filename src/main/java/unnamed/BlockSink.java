/*
 * Relays requests between a Channel and registered TransferListeners. pumpUntilStopped repeatedly
 * calls readMessage, which parses a 4-byte header and a length. It then either starts a request
 * (type 1) or gathers data chunks (type 2) into one reused UsbRequest, and the listener whose
 * getBufferSize equals the source id gets onStart or, after the final chunk, onEnd. The onRequest*
 * and onDataReceived entry points do the same dispatch for HeaderBytes frames and store the frame
 * so sendFrame can echo its fields. Replies go out through the send methods, which all write from
 * the same 2048-byte buffer.
 */
package unnamed;

import javax.swing.event.EventListenerList;

import alvodor.ByteUtil;

public class BlockSink {
   Channel stream;
   protected EventListenerList listeners;
   boolean stopped;
   /**
    * One buffer serves reads and every send, so a send overwrites whatever the last read left
    * there.
    */
   byte[] buffer;
   /**
    * A single request object is reused: readMessage and the event methods overwrite its fields,
    * and receiveData appends to it until the last chunk resets it.
    */
   UsbRequest message;
   FileSysUI fileSystemUI;
   /**
    * sourceId, targetId and channel come from the last incoming header, and the frame methods
    * replace sourceId with the frame's cylinder; sendMessage and sendCompletion write all three
    * back out.
    */
   int sourceId;
   int targetId;
   int channel;
   /**
    * Set by onRequestStarted, onRequestProgress or onDataReceived; sendFrame reads it, so one of
    * those must run first.
    */
   HeaderBytes currentFrame;

   public BlockSink() {
      this.listeners = new EventListenerList();
      this.stopped = false;
      this.buffer = new byte[2048];
      this.stopped = false;
      this.message = new UsbRequest();
   }

   public void addTransferListener(TransferListener listener) {
      this.listeners.add(TransferListener.class, listener);
   }

   public void removeTransferListener(TransferListener listener) {
      this.listeners.remove(TransferListener.class, listener);
   }

   /** Drops every listener, so no request reaches a medium any more. */
   public void detachAll() {
      this.listeners = new EventListenerList();
   }

   public void setFileSysUI(FileSysUI ui) {
      this.fileSystemUI = ui;
   }

   public void setStream(Channel newStream) {
      this.stream = newStream;
   }

   /**
    * Reads a 4-byte header (type, source, target, channel) and a packet length, records type and
    * length in the shared request, then dispatches on the type. Every path returns 0.
    */
   protected int readMessage() {
      this.stream.read(this.buffer, 4);
      int opType = this.buffer[0] & 0xFF;
      this.sourceId = this.buffer[1] & 0xFF;
      this.targetId = this.buffer[2] & 0xFF;
      this.channel = this.buffer[3] & 0xFF;
      int packetLength = this.stream.readInt();
      this.message.setOpType(opType);
      this.message.setStatus(packetLength);
      switch(opType) {
      case 1:
         this.fireStatusEvent(this.sourceId);
         break;
      case 2:
         this.receiveData(this.sourceId, packetLength);
         break;
      default:
         // Unknown message type: consume and discard its payload
         for(int remaining = packetLength; remaining > 0; ) {
            // For example, a 5000-byte payload is drained as reads of 2048, 2048 and 904.
            int chunk = Math.min(remaining, this.buffer.length);
            this.stream.read(this.buffer, chunk);
            remaining -= chunk;
         }
         return 0;
      }

      return 0;
   }

   /**
    * Writes five big-endian ints (3, 12, block count, block size, value), sends those 20 bytes and
    * returns 20. The count is totalSize / blockSize truncated to int, so 1048576 with 512 gives
    * 2048, and blockSize must be nonzero.
    */
   public int sendBlockInfo(long totalSize, int blockSize, int value) {
      int offset = 0;
      int unusedOffset = 0;
      ByteUtil.writeIntBE(this.buffer, offset, 3);
      offset += 4;
      ByteUtil.writeIntBE(this.buffer, offset, 12);
      offset += 4;
      ByteUtil.writeIntBE(this.buffer, offset, (int) (totalSize / blockSize));
      offset += 4;
      ByteUtil.writeIntBE(this.buffer, offset, blockSize);
      offset += 4;
      ByteUtil.writeIntBE(this.buffer, offset, value);
      offset += 4;
      this.stream.write(this.buffer, offset);
      return offset;
   }

   /**
    * Sends two big-endian ints, 4 then 0, and returns 8.
    */
   public int sendTerminate() {
      int offset = 0;
      int unusedOffset = 0;
      ByteUtil.writeIntBE(this.buffer, offset, 4);
      offset += 4;
      ByteUtil.writeIntBE(this.buffer, offset, 0);
      offset += 4;
      this.stream.write(this.buffer, offset);
      return offset;
   }

   // Sends the request payload in chunks of 950 bytes, each with its own header
   protected void sendMessage(UsbRequest request) {
      int dataLength = request.getBufferPos();
      int packetLength = 12 + dataLength;
      int chunkSize = 950;
      // Rounds up: 2000 bytes give two full chunks plus one of 100, so three packets at offsets 0,
      // 950 and 1900. An empty request sends nothing.
      int chunkCount = dataLength / chunkSize;
      if(dataLength % chunkSize > 0) {
         ++chunkCount;
      }

      for(int chunk = 0; chunk < chunkCount; ++chunk) {
         int offset = 0;
         int size;
         if((chunk + 1) * chunkSize > dataLength) {
            size = dataLength - chunk * chunkSize;
         } else {
            size = chunkSize;
         }

         this.buffer[offset] = 1;
         this.buffer[offset + 1] = (byte)this.sourceId;
         this.buffer[offset + 2] = (byte)this.targetId;
         this.buffer[offset + 3] = (byte)this.channel;
         offset += 4;
         // The length field counts the payload plus the three following ints, the same 12 that
         // receiveData subtracts. A full packet is 20 + 950 = 970 bytes, within the buffer.
         ByteUtil.writeIntBE(this.buffer, offset, size + 12);
         offset += 4;
         ByteUtil.writeIntBE(this.buffer, offset, request.getAddr());
         offset += 4;
         ByteUtil.writeIntBE(this.buffer, offset, request.getLength());
         offset += 4;
         ByteUtil.writeIntBE(this.buffer, offset, chunk * chunkSize);
         offset += 4;
         System.arraycopy(request.getBuffer(), chunk * chunkSize, this.buffer, offset, size);
         this.stream.write(this.buffer, offset + size);
      }

   }

   // Sends the request payload in chunks of 950 bytes, each prefixed with the current frame header
   protected void sendFrame(UsbRequest request) {
      int dataLength = request.getBufferPos();
      int packetLength = 12 + dataLength;
      int chunkSize = 950;
      int chunkCount = dataLength / chunkSize;
      if(dataLength % chunkSize > 0) {
         ++chunkCount;
      }

      for(int chunk = 0; chunk < chunkCount; ++chunk) {
         int offset = 0;
         int size;
         if((chunk + 1) * chunkSize > dataLength) {
            size = dataLength - chunk * chunkSize;
         } else {
            size = chunkSize;
         }

         // Six header bytes come from currentFrame, with the second fixed at 2, ahead of each
         // chunk's payload.
         this.buffer[offset] = this.currentFrame.status;
         this.buffer[offset + 1] = 2;
         this.buffer[offset + 2] = this.currentFrame.sector;
         this.buffer[offset + 3] = this.currentFrame.sectorCount;
         this.buffer[offset + 4] = this.currentFrame.cylinderHigh;
         this.buffer[offset + 5] = this.currentFrame.cylinderLow;
         offset += 6;
         System.arraycopy(request.getBuffer(), chunk * chunkSize, this.buffer, offset, size);
         this.stream.write(this.buffer, offset + size);
      }

   }

   public int sendData(UsbRequest request) {
      this.sendFrame(request);
      return 0;
   }

   /**
    * Sends a 16-byte packet: type 2 with the last ids, length 8, then the request's address and
    * length. Returns 16.
    */
   public int sendCompletion(UsbRequest request) {
      int offset = 0;
      this.buffer[offset] = 2;
      this.buffer[offset + 1] = (byte)this.sourceId;
      this.buffer[offset + 2] = (byte)this.targetId;
      this.buffer[offset + 3] = (byte)this.channel;
      offset += 4;
      ByteUtil.writeIntBE(this.buffer, offset, 8);
      offset += 4;
      ByteUtil.writeIntBE(this.buffer, offset, request.getAddr());
      offset += 4;
      ByteUtil.writeIntBE(this.buffer, offset, request.getLength());
      offset += 4;
      this.stream.write(this.buffer, offset);
      return offset;
   }

   /**
    * Handles a type 1 message. It reads the address and length that follow the header, stores
    * them, counts the length as read bytes and calls onStart on the matching listener.
    */
   protected void fireStatusEvent(int target) {
      int addr = this.stream.readInt();
      int length = this.stream.readInt();
      this.message.setAddr(addr);
      this.message.setLength(length);
      if(this.fileSystemUI != null) {
         this.fileSystemUI.addReadBytes(length);
      }

      Object[] listenerArray = this.listeners.getListenerList();

      // Listener lists alternate class and instance. Only the first listener whose getBufferSize
      // equals the target gets the call, and no listener does if none matches.
      for(int index = 0; index < listenerArray.length; index += 2) {
         if(listenerArray[index] == TransferListener.class && ((TransferListener)listenerArray[index + 1]).getBufferSize() == target) {
            ((TransferListener)listenerArray[index + 1]).onStart(this, this.message);
            break;
         }
      }

   }

   /**
    * Starts a request from a frame instead of the stream: the frame's cylinder becomes sourceId
    * and picks the listener, as in fireStatusEvent.
    */
   protected void onRequestStarted(HeaderBytes frame, int addr, int length) {
      this.currentFrame = frame;
      this.sourceId = frame.getCylinder();
      this.message.setAddr(addr);
      this.message.setLength(length);
      if(this.fileSystemUI != null) {
         this.fileSystemUI.addReadBytes(length);
      }

      Object[] listenerArray = this.listeners.getListenerList();

      for(int index = 0; index < listenerArray.length; index += 2) {
         if(listenerArray[index] == TransferListener.class && ((TransferListener)listenerArray[index + 1]).getBufferSize() == this.sourceId) {
            ((TransferListener)listenerArray[index + 1]).onStart(this, this.message);
            break;
         }
      }

   }

   /**
    * Handles a type 2 chunk. It reads the address, the total length and this chunk's offset, then
    * the payload, and appends the payload to the shared request.
    */
   protected void receiveData(int target, int packetLength) {
      // The packet length includes the three ints read next, so 112 gives 100 data bytes.
      int dataLength = packetLength - 12;
      int addr = this.stream.readInt();
      int length = this.stream.readInt();
      int dataOffset = this.stream.readInt();
      this.message.setStatus(packetLength);
      this.message.setAddr(addr);
      this.message.setLength(length);
      this.message.setOffset(dataOffset);
      // A data length below 0 or above 2048 ends the process with status 1 before anything is read
      // into the buffer.
      if(dataLength < 0 || dataLength > this.buffer.length) {
         System.exit(1);
      }

      this.stream.read(this.buffer, dataLength);
      this.message.appendData(this.buffer, 0, dataLength);
      if(this.fileSystemUI != null) {
         this.fileSystemUI.addWriteBytes(dataLength);
      }

      // Notify listeners once the last chunk of the transfer has arrived
      if(dataLength + dataOffset == length) {
         Object[] listenerArray = this.listeners.getListenerList();

         for(int index = 0; index < listenerArray.length; index += 2) {
            if(listenerArray[index] == TransferListener.class && ((TransferListener)listenerArray[index + 1]).getBufferSize() == target) {
               ((TransferListener)listenerArray[index + 1]).onEnd(this, this.message);
               break;
            }
         }

         this.message.reset();
      }

   }

   /**
    * Passes a progress report for a frame to the listener matching its cylinder, without counting
    * bytes.
    */
   void onRequestProgress(HeaderBytes frame, int addr, int length) {
      this.currentFrame = frame;
      this.sourceId = frame.getCylinder();
      this.message.setAddr(addr);
      this.message.setLength(length);
      Object[] listenerArray = this.listeners.getListenerList();

      for(int index = 0; index < listenerArray.length; index += 2) {
         if(listenerArray[index] == TransferListener.class && ((TransferListener)listenerArray[index + 1]).getBufferSize() == this.sourceId) {
            ((TransferListener)listenerArray[index + 1]).onProgress(this, this.message, addr, length);
            break;
         }
      }

   }

   void onDataReceived(HeaderBytes frame, byte[] data, int offset, int length) {
      this.currentFrame = frame;
      this.sourceId = frame.getCylinder();
      Object[] listenerArray = this.listeners.getListenerList();

      for(int index = 0; index < listenerArray.length; index += 2) {
         if(listenerArray[index] == TransferListener.class && ((TransferListener)listenerArray[index + 1]).getBufferSize() == this.sourceId) {
            ((TransferListener)listenerArray[index + 1]).onData(data, offset, length);
            break;
         }
      }

   }

   /**
    * Only sets a flag, which pumpUntilStopped checks before each further read.
    */
   public void stop() {
      this.stopped = true;
   }

   public void pumpUntilStopped() {
      // readMessage always returns 0, so the loop ends only through stop(). The yield gives other
      // threads a turn between messages.
      while(!this.stopped && this.readMessage() >= 0) {
         Thread.yield();
      }

   }
}
