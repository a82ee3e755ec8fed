package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import alvodor.ByteUtil;

import com.obterel.javaclient.FileSystemImageJob;
import com.obterel.javaclient.RequestEntry;
import com.obterel.javaclient.TaskListener;

/**
 * Channel over plain streams or, when a delegate is set, over that delegate with a 4-byte framing
 * header on writes.
 */
public class StreamConnection implements Channel, Runnable {

	public static final int BUFFER_SIZE = 1024;

	ChannelDelegate delegate;
	InputStream input;
	OutputStream output;
	BlockSink worker = null;

	Map proxies;
	Map sources;

	byte[] header = new byte[4];

	StreamConnection() {
		this.delegate = null;
		this.input = null;
		this.output = null;
		this.proxies = new  LinkedHashMap();
		this.sources = new LinkedHashMap();
	}

	// Open the connection
	public boolean open(ChannelDelegate delegate) {
		// Opening is idempotent: a second call keeps the first delegate and worker.
		if (worker != null)
			return true;

		this.delegate = delegate;
		worker = new BlockSink();

		worker.setStream(this);

		return true;
	}

	public BlockSink getWorker() {
		return worker;
	}

	// Register the proxy with ImageJob
	public int register(FileSystemImageJob job) {
		TaskListener sink = null;
		// Method type 5 gets a progress sink whose waiting dialog is shown before mounting starts.
		if (job.getMethod() == 5) {
			sink = new ScanProgressListener(this);
			((ScanProgressListener)sink).showDialog();
		}
		RequestEntry proxy = RequestEntry.execute(job, sink);
		job.setId(proxy.getBufferSize());
		int ret = proxy.getLastResult();
		// Maps are filled only on a non-negative mounted size; the negative result is still
		// returned to the caller.
		if (ret >= 0) {
			// Key is the file id after setFileId, so lookups by getProxy and removeProxy must use
			// that same value.
			Integer id = new Integer(job.getId());
			// Attach the Worker - proxy
			this.worker.addTransferListener(proxy);
			this.proxies.put(id, proxy);
			this.sources.put(id, job);
		}
		return ret;
	}

	// Return the Proxy
	RequestEntry getProxy(int fileId) {
		return (RequestEntry)this.proxies.get(new Integer(fileId));
	}

	// Closes all the connections
	public void closeAll() {
		int size = this.proxies.size();
		Iterator it = this.proxies.entrySet().iterator();
		// Loops by the size taken up front; proxies must not be added or removed while this runs.
		for (int i = 0; i < size; i++) {
			Map.Entry e = (Map.Entry)it.next();
			Integer   id = (Integer)e.getKey();
			RequestEntry proxy = (RequestEntry)e.getValue();
			// Detach the channels
			this.worker.removeTransferListener(proxy);
			// Let us dispose
			proxy.unmount(ViewerWindow.getMainFrame());
		}

		// Delete all entries
		this.proxies.clear();
		this.sources.clear();
	}

	// Remove the particular id
	public void removeProxy(int fileId) {
		Integer id = new Integer(fileId);
		// An unknown id gives a null proxy, which is passed to removeTransferListener and then
		// dereferenced by unmount.
		RequestEntry proxy = (RequestEntry)proxies.get(id);
		// Detach the channels
		this.worker.removeTransferListener(proxy);
		// Let us dispose
		proxy.unmount(ViewerWindow.getMainFrame());
		// Now remove from maps
		this.proxies.remove(id);
		this.sources.remove(id);
	}

	public void stop() {
		// Let us detach all the proxies
		this.worker.detachAll();
		this.worker.stop();
	}

	// The read operation...
	public int read(byte[] buffer, int len) {

		// With a delegate, reads bypass the stream and its error codes entirely.
		if (this.delegate != null)
			return this.delegate.read(buffer, len);

		// Nothing to read
		if (len <= 0)
			return 0;

		boolean done = false;
		int size = 0;

		while (!done) {
			try {
				// The count returned by the stream is ignored: success reports len even if fewer
				// bytes arrived.
				this.input.read(buffer, 0, len);
				// That is it
				done = true;
				// Fill up the size
				size = len;

			} catch (InterruptedIOException iioe) {
				// We are done here
				done = true;
				// Indicate interruption
				size = -2;
			} catch (IOException ioe) {
				size = -1;
				done = true;
			}

		}

		// Return size
		return size;

	}

	// Writes a byte buffer over the wire
	public int write(byte[] buffer, int len) {

		// Delegate writes are framed; a non-positive len is returned unchanged without writing.
		if (this.delegate != null) {

			// Nothing to write
			if (len <= 0)
				return len;
			int nextIndex = 0;
			// Header: length (payload + 2) low byte first, then 0 and message type 6
			len = len + 2;
			byte[] buf = new byte[len + 48];
			buf[nextIndex++] = (byte)(len & 0xFF);
			buf[nextIndex++] = (byte)((len >> 8) & 0xFF);
			buf[nextIndex++] = (byte)(0);
			buf[nextIndex++] = (byte)(6);
			System.arraycopy(buffer, 0, buf, nextIndex, len - 2);
			len = this.delegate.write(buf, nextIndex + len - 2);
		} else {
			try {
				this.output.write(buffer, 0, len);
				this.output.flush();
			} catch (IOException ioe) {
				ioe.printStackTrace();
				return -1;
			}
		}

		// Delegate path returns what the delegate reported for the whole frame, header included.
		return len;

	}

	// read a short
	public int readShort()  {

		// Both readShort and readInt reuse the shared 4-byte header buffer, so concurrent calls
		// overwrite each other.
		int len = 2;

		// Read and return
		if (read(this.header, len) < 0)
			return -1;

		// Big-endian, unlike the little-endian length written in the frame header.
		return ByteUtil.readShortBE(this.header, 0);

	}

	// Read an int
	public int readInt() {

		int len = 4;

		// Read and return
		if (read(this.header, len) < 0)
			return -1;

		return ByteUtil.readIntBE(this.header, 0);

	}

	public void run() {
	}
}
