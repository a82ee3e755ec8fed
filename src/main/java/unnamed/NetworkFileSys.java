/*
 * Channel that either relays through a ChannelDelegate or reads and writes its own socket, and
 * drives a BlockSink session. One of attachDelegate, attachWithSettings or connect must create the
 * session before setUi, run or close. run initializes through RequestEntry.execute, reports status
 * to the optional UI, sends block info and pumps the session. With a socket, it then sends
 * terminate. Delegate writes are framed with a length and command header; socket writes go out
 * raw.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;

import alvodor.ByteUtil;

import com.obterel.javaclient.FileSystemImageJob;
import com.obterel.javaclient.RequestEntry;
import com.obterel.javaclient.TaskListener;

public class NetworkFileSys implements Channel, Runnable {
	public static final int BUFFER_SIZE = 1024;
	BlockSink session = null;
	FileSystemImageJob settings;
	RequestEntry proxy;
	FileSysUI ui;

	TaskListener listener = null;
	ChannelDelegate delegate = null;
	Socket socket = null;
	InputStream input = null;
	OutputStream out = null;
	byte header[] = new byte[4];

	NetworkFileSys() {
		super();
	}

	/**
	 * An existing session wins: the call returns true and keeps the first delegate. Otherwise it
	 * creates a session with this object as its stream.
	 */
	public boolean attachDelegate(ChannelDelegate delegate) {
		if (session != null)
			return true;

		this.delegate = delegate;
		session = new BlockSink();
		session.setStream(this);
		return true;
	}

	public boolean attachWithSettings(
		ChannelDelegate delegate,
		FileSystemImageJob settings) {
		if (session != null)
			return true;

		this.settings = settings;
		this.delegate = delegate;

		session = new BlockSink();
		session.setStream(this);
		return true;
	}

	/**
	 * Returns false, leaving the session untouched, if the socket cannot open. Unlike the attach
	 * methods, it replaces any existing session.
	 */
	public boolean connect(String serverName, int port, FileSystemImageJob settings) 
	{
		this.settings = settings;
		boolean rc = openSocket(serverName, port);
		if (!rc)
			return false;

		session = new BlockSink();
		session.setStream(this);

		return true;
	}

	public BlockSink getSession() {
		return session;
	}

	/**
	 * Needs settings and session set. Stores the proxy's session size into settings as progress.
	 * The int cast keeps only the low 32 bits, sign-extended. It then registers the proxy as a
	 * transfer listener. Returns the proxy's last result; run treats a negative value as failure.
	 */
	public int initFileSystem() 
	{
		proxy =
			RequestEntry.execute(
				this.settings,
				listener); 

		long timeStamp =
			(long) (int) proxy.getSession().getSize();

		settings.setProgress(timeStamp);

		session.addTransferListener(proxy);		

		int size = proxy.getLastResult();
		return size;
	}

	/**
	 * Stops and detaches the session before closing the socket; throws NullPointerException if no
	 * session exists.
	 */
	public void close() {
		try {
			session.stop();
			session.detachAll();

			if (socket != null)
				socket.close();

		} catch (IOException exp) {
			exp.printStackTrace();
		}
	}

	/**
	 * Wraps both socket streams in 1024-byte buffers. Any IOException, including an unknown host,
	 * returns false.
	 */
	protected boolean openSocket(String serverName, int port) {
		boolean rc = false;
		try {
			socket = new Socket(serverName, port);
			input =
				new BufferedInputStream(socket.getInputStream(), BUFFER_SIZE);
			out = new BufferedOutputStream(socket.getOutputStream(), BUFFER_SIZE);
			rc = true;
		} catch (IOException e) {
			rc = false;
		}
		return rc;
	}

	@Override
	public int read(byte pBuf[], int len) {
		if (delegate != null)
			return delegate.read(pBuf, len);

		int i = 0;
		if (len <= 0)
			return 0;

		boolean complete = false;
		while (!complete) {
			try {
				input.read(pBuf, 0, len);
				i = len;
				complete = true;
			} catch (InterruptedIOException exp4) {
				complete = true;
				i = -2;
			} catch (IOException exp5) {
				i = -1;
				complete = true;
			}
		}

		return i;
	}

	@Override
	public int write(byte[] buf, int len) {
		if (delegate != null)
		{
			if (len <= 0)
				return len;
			
			int i = 0;
			byte out[] = new byte[len + 50];
			len = len+2;  // 2 bytes for the command
			out[i] = (byte) (len & 0xFF);
			out[i+1] = (byte) ((len >> 8) & 0xFF);
			i=i+2;
			out[i+0] = 0;
			out[i+1] = 5; // command code 0, 5
			i=i+2;
			System.arraycopy(buf, 0, out, i, len-2);
			return delegate.write(out, i + len-2);

		}

		try {
			// Flushes after every write so data leaves the 1024-byte buffer at once.
			out.write(buf, 0, len);
			out.flush();
		} catch (IOException exp) {
			exp.printStackTrace();
			return -1;
		}

		return len;
	}

	@Override
	public int readShort() {
		// Both readers share one 4-byte header buffer; any negative read result becomes -1.
		int result = read(header, 2);
		if (result < 0)
			return -1;
		return ByteUtil.readShortBE(header, 0);
	}

	@Override
	public int readInt() {
		int result = read(header, 4);
		if (result < 0)
			return -1;
		return ByteUtil.readIntBE(header, 0);
	}

	@Override
	public void run() {
		// first time thru we have to init the filesys.
		if (ui != null)
			ui.setStatus("Init filesystem...");

		int result;
		int seconds;
		long start = System.currentTimeMillis();

		result = initFileSystem();

		seconds = (int) ((System.currentTimeMillis() - start) / 1000);

		// The mount size is the progress value that initFileSystem stored, cast back to int.
		int mountSize = (int) settings.getProgress();

		if (ui != null) {
			// A negative result is only reported; block info and pumping still follow.
			if (result < 0) {
				ui.setStatus("Not enough room, running...");
				ui.setMappingBytes(mountSize);
			} else {

				ui.setStatus("Init filesystem successful");
				ui.setMappingBytes(mountSize);
				ui.setStatus("Running...");
			}

		}

		boolean partialHostResolution = false;
		if (settings.getMethod() == 5)
			partialHostResolution = true;

		// Sends the mount size and the proxy geometry's bytes per sector, then hands control to
		// pumpUntilStopped.
		session.sendBlockInfo(mountSize, proxy.getGeometry().bytesPerSector, 0);
		session.pumpUntilStopped();

		// Terminate is sent only when this object owns a socket, not with a delegate.
		if (socket != null) {
			session.sendTerminate();
		}
	}

	/**
	 * Also passes the UI to the session, so a session must already exist.
	 */
	public void setUi(FileSysUI ui) {
		this.ui = ui;
		session.setFileSysUI(ui);
	}

	public void setListener(TaskListener listener) {
		this.listener = listener;
	}

	public static void main(String args[]) {
		byte bytes[]= new byte[2];
		bytes[0] = (byte)0xe5;
		bytes[1] = 1;
		
		int value = bytes[0] & 0xFF;
		if (value == 0xe5) {
			int marker = 5;
		}
		
		
		NetworkFileSys client = new NetworkFileSys();

		FileSystemImageJob settings = RequestEntry.createDefaultTask();
		settings.setMethod(5);
		settings.setPath("D:\\temp");
		settings.setProgress(0L);

	}

}
