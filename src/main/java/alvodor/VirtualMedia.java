/*
 * Keeps one lazily created instance that opens a Connection using the session's host and
 * credentials, registers each dialog Slot in a RequestRegistry and sends the server a table
 * describing the registered devices. After start succeeds, getDeviceBlock reads ranges of a
 * registered image by file id, and writes go through selectDevice followed by writeData, which
 * share the currentDevice field. stopDevices clears the registry and sends a control message only
 * while running. shutdown also closes the connection and drops the singleton, so the next
 * getInstance builds a fresh one.
 */
package alvodor;

import java.util.Vector;

/** Singleton that opens the virtual media connection and serves the mounted images. */
public class VirtualMedia {
   private static VirtualMedia instance = null;
   /**
    * Image chosen by the last selectDevice call; null before the first call or after a call with
    * an unregistered id.
    */
   ImageCache currentDevice;
   /**
    * Set only after the device table has been sent, so stopDevices does its cleanup once per
    * successful start.
    */
   boolean running = false;
   Connection connection;
   RequestRegistry registry = new RequestRegistry();

   public static VirtualMedia getInstance() {
      if(instance == null) {
         instance = new VirtualMedia();
      }

      return instance;
   }

   VirtualMedia() {
   }

   public void shutdown() {
      if(this.connection != null) {
         this.connection.halt();
         this.connection.close();
      }

      this.stopDevices();
      instance = null;
   }

   public void stopDevices() {
      try {
         if(!this.running) {
            return;
         }

         this.running = false;
         this.registry.clearAll();
         ClientFrame.session.sendControl(7);
      } catch (Exception e) {
      }

   }

   /** Returns 0 on success, 2 if the device table could not be sent, otherwise the connection status or -1. */
   public int start(Vector list) {
      int result = -1;
      this.connection = new Connection(this,ClientFrame.session.serverHost);

      try {
         result = this.connection.connect(ClientFrame.session.userName, ClientFrame.session.password);
         // Only statuses 0 and 128 go on; any other value closes the connection and is returned as
         // is, so the dialog reports 1 as "in use" and anything else as a failed start.
         if(result != 0 && result != 128) {
            this.connection.close();
            this.connection = null;
         } else {
            // Control 8 is sent before the table; if the table fails, the connection is closed and
            // 2 is returned.
            ClientFrame.session.sendControl(8);
            if(this.sendDeviceTable(list)) {
               this.running = true;
               this.connection.start();
               return 0;
            }

            this.connection.close();
            this.connection = null;
            result = 2;
         }
      } catch (Exception ec) {
         ec.printStackTrace();
         result = -1;
      }

      return result;
   }

   boolean sendDeviceTable(Vector devices) {
      try {
         int count = devices.size();
         // The buffer holds the 14-byte header plus 16 bytes per device.
         byte[] arr = new byte[14 + 16 * count];
         // header: 4-byte length (filled in last), two shorts, a flag byte, 4 reserved bytes, device count
         int index = 4;
         ByteUtil.putShort(arr, index, 0);
         index += 2;
         ByteUtil.putShort(arr, index, 0);
         index +=2 ;
         arr[index] = 0;
         ++index;
         index += 4;
         arr[index] = (byte)count;
         ++index;
         boolean result = true;

         for(int j = 0; j < count; ++j) {
            ImageJob request = new ImageJob();
            int fileId = j;
            request.setFileId(fileId);
            Slot tmp = (Slot)devices.get(j);
            if(tmp.index == 1) {
               if(tmp.size == 1) {
                  request.setIndex(2147200000);
                  request.setMethod(6);
               } else {
                  request.setIndex(2147200000);
                  request.setMethod(5);
               }
               request.setPath(tmp.label);
            } else if(tmp.index == 0) {
               if(tmp.label.toLowerCase().endsWith("img")) {
                  request.setMethod(2);
               } else {
                  request.setMethod(7);
               }
               request.setImageName(tmp.label);
            }

            // A failed registration marks the whole table as failed, but the loop still registers
            // the remaining slots; nothing is sent in that case.
            if(this.registry.register(request) < 0) {
               result = false;
            } else {
               ImageCache image = this.registry.lookup(fileId);
               if(image != null) {
                  // Each entry holds the block count (the request index divided by the block
                  // size), the block size, the slot's write flag, the file id, and a type short of
                  // 16 for ISO slots or 32 for folder slots.
                  ByteUtil.putInt(arr, index, request.getIndex() / image.getLayout().blockSize);
                  index += 4;
                  ByteUtil.putInt(arr, index, image.getLayout().blockSize);
                  index += 4;
                  ByteUtil.putInt(arr, index, tmp.size);
                  index += 4;
                  ByteUtil.putShort(arr, index, fileId);
                  index += 2;
                  if(tmp.index == 0) {
                     ByteUtil.putShort(arr, index, 16);
                     index += 2;
                  } else if(tmp.index == 1) {
                     ByteUtil.putShort(arr, index, 32);
                     index += 2;
                  }
               }
            }
         }

         if(!result) {
            return false;
         } else {
            // The length field counts the bytes after itself: with one folder entry, index ends at
            // 30, so 26 is written and 30 bytes are sent.
            ByteUtil.putInt(arr, 0, index - 4);
            this.connection.send(arr, 0, index);
            return true;
         }
      } catch (Exception ec) {
         return false;
      }
   }

   DataBuffer2 getDeviceBlock(int deviceId, int block, int count) {
      ImageCache image = this.registry.lookup(deviceId);
      // Ids with no registered image give null.
      return image != null?image.readRange(block,count):null;
   }

   void writeData(byte[] arr, int offset, int length) {
      // Needs a prior selectDevice call with a registered id, because currentDevice is null
      // otherwise.
      this.currentDevice.write(arr, offset, length);
   }

   void selectDevice(int diskId, int start, int end) {
      // The range is set only when the id maps to a registered image.
      this.currentDevice = this.registry.lookup(diskId);
      if(this.currentDevice != null) {
         this.currentDevice.setRange(start, end);
      }

   }

}
