package unnamed;

import java.util.EventListener;

/**
 * A mounted medium as BlockSink drives it; getBufferSize is the medium's id, which BlockSink
 * matches against the id of each request.
 */
public interface TransferListener extends EventListener {

   int getBufferSize();

   /** The sectors request.getAddr() .. + request.getLength() - 1 are asked for. */
   void onStart(BlockSink sink, UsbRequest request);

   /** The data of a write has all arrived in request. */
   void onEnd(BlockSink sink, UsbRequest request);

   /** A write of length sectors from start is announced; its data follows through onData. */
   void onProgress(BlockSink sink, UsbRequest request, int start, int length);

   void onData(byte[] data, int offset, int length);
}
