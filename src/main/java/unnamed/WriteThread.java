package unnamed;

import java.io.RandomAccessFile;

class WriteThread extends Thread {
   final RandomAccessFile file;
   final byte[] data;
   final FileTransfer writer;

   WriteThread(FileTransfer writer,RandomAccessFile file,byte[] data) {
      this.writer = writer;
      this.file = file;
      this.data = data;
   }

   public void run() {
      try {
         file.seek(0);
         writer.uploadFile(data,file);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
