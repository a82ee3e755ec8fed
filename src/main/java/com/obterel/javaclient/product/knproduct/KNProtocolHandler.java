/*
 * Speaks a framed byte protocol over a DeviceLink: it builds clock-sync, file-transfer, status and
 * display frames, and turns device file and font requests into local dialogs, files and jobs. Each
 * frame starts with a two-byte prefix holding its length, with 0xd0 ORed into the second byte,
 * then a big-endian inner length and a command byte. The file and status senders write the prefix
 * themselves, while onFrame, sendBlock, sendMode and sendList get it from sendRaw. Requests are
 * keyed by a 16-bit handle read from two auth bytes: openFile registers sources in readHandles,
 * chooseSaveFile and onFontOpen register sinks in writeHandles, and later calls stream data
 * against them. closeHandle, or a final onFileData chunk, drops them; init or open must run before
 * any send, since they set the link.
 */
package com.obterel.javaclient.product.knproduct;

import com.obterel.javaclient.AppState;
import com.obterel.javaclient.ChannelInfo;
import com.obterel.javaclient.ExtensionFileFilter;
import com.obterel.javaclient.FrameListener;
import com.obterel.javaclient.Macro;
import com.obterel.javaclient.MacroManager;
import com.obterel.javaclient.RecordData;
import com.obterel.javaclient.RequestEntry;
import com.obterel.javaclient.RequestRegistry;
import com.obterel.javaclient.FileSystemImageJob;
import com.obterel.javaclient.SystemUtils;
import com.obterel.javaclient.TextRenderer;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class KNProtocolHandler implements FrameListener {
	/**
	 * init passes this to open as the DeviceLink; closeHandle and addItem also read its parent and
	 * listener.
	 */
	KNProductImp product;
	DeviceLink link;
	JFrame frame;

	/**
	 * Tracks the image and directory jobs that openFile starts for type 2; their handles in
	 * readHandles map to this registry itself, which is how closeHandle tells them apart.
	 */
	private RequestRegistry fileManager;
	/**
	 * sendRaw reuses this for the two-byte prefix on every call.
	 */
	byte[] lengthHeader = new byte[2];
	/**
	 * Holds the last directory chosen in either file dialog; each dialog opens here and updates it
	 * on approval.
	 */
	String currentDirectory = ".";

	public static final int OPEN_READ = 1;
	/**
	 * Largest payload per file chunk frame; with the 7 header bytes of a 0x35 chunk the frame
	 * length stays under the 11-bit prefix limit of 2047.
	 */
	public static final int BLOCK_SIZE = 1024;

	byte[] timeZoneBytes;
	/**
	 * Allocated in open and copied into each clock-sync frame right after the time-zone bytes.
	 */
	byte[] clockBytes;
	/**
	 * Set by onResult and cleared by open and sendClockSync, so isWaiting reports whether onResult
	 * has run since the last sync or open.
	 */
	boolean waiting;
	short sequence;
	/**
	 * Two bytes copied in by setDeviceId and placed in every sendList frame; null until
	 * setDeviceId runs.
	 */
	byte[] deviceId;

	/**
	 * Keyed by the 16-bit handle from the auth bytes: readHandles holds RandomAccessFile or
	 * RequestRegistry sources from openFile, and writeHandles holds FileOutputStream or RecordData
	 * sinks from chooseSaveFile and onFontOpen.
	 */
	HashMap readHandles, writeHandles;

	/**
	 * Renders the glyph bytes that onData appends after each character.
	 */
	TextRenderer encoder;

	/**
	 * Sets up only the maps and helpers; link and frame stay null until init or open runs.
	 */
	public KNProtocolHandler() {
		readHandles = new LinkedHashMap();
		writeHandles = new LinkedHashMap();
		encoder = AppState.getInstance().getCharsetHelper();
                fileManager= new RequestRegistry(); 
	}

	/**
	 * Reads arr[0] and arr[1] as a big-endian unsigned 16-bit value, e.g. {0x80, 0x01} gives
	 * 0x8001 = 32769; the final mask drops the sign bits that arr[0] << 8 carries.
	 */
	public static int readUnsignedShort(byte[] arr) {
		return (((arr[0] << 8) | (arr[1] & 0xff)) & 0xffff);

	}

	public static int readInt(byte[] arr) {
		return readIntAt(arr, 0);
	}

	/**
	 * Big-endian 32-bit read at offset; masking each shifted byte removes sign extension, so
	 * {0x00, 0x00, 0x01, 0xFF} gives 511.
	 */
	public static int readIntAt(byte[] arr, int offset) {
		return (arr[offset] << 24) & 0xff000000
				| (arr[offset + 1] << 16) & 0x00ff0000
				| (arr[offset + 2] << 8) & 0x0000ff00
				| (arr[offset + 3]) & 0x000000ff;
	}

	/**
	 * Uses the product itself as the DeviceLink for every frame sent later.
	 */
	void init(KNProductImp product, JFrame frame) {
		this.product = product;
		open(product, frame);
	}

	/** Sends over link (the product's, or the second client's session). */
	protected void open(DeviceLink link, JFrame frame) {
		this.frame = frame;
		this.link = link;

		// In the time-zone bytes, bit 7 of the first byte is always set, bit 6 marks daylight time
		// now and bit 5 a negative raw offset; the remaining 13 bits hold the offset in minutes.
		timeZoneBytes = new byte[2];
		clockBytes = new byte[2];

		// The raw offset excludes daylight saving. For UTC-05:00 it gives -300, so tvl becomes 300
		// = 0x12C and the bytes end as 0xA1 0x2C, or 0xE1 0x2C while daylight time is in effect.
		int tvl = TimeZone.getDefault().getRawOffset() / 60000;
		timeZoneBytes[0] = (byte) 0x80;

		if (TimeZone.getDefault().inDaylightTime(new Date())) {
			timeZoneBytes[0] |= 0x40;
		}
		if (tvl < 0) {
			timeZoneBytes[0] |= 0x20;
			tvl = -tvl;
		}
		timeZoneBytes[1] = (byte) (tvl & 0xff);
		timeZoneBytes[0] |= (byte) ((tvl >> 8) & 0x1f);
		waiting = false;
	}

	/**
	 * Builds a 0x20 frame: the time-zone and clock bytes, the current Unix seconds as 4 big-endian
	 * bytes, then the sync code byte and the 4-byte sync value from AppState.
	 */
	protected void sendClockSync() {
		// Counts the bytes after the two-byte prefix: 2 length, 1 command, 4 time bytes, 4
		// seconds, 1 code and 4 value. That is 16, so the prefix is 0x10 0xD0 and the inner length
		// 14.
		int cmdFrameLen = 1 + 3 + timeZoneBytes.length + clockBytes.length + 8;
		// The 10 spare bytes cover the two-byte prefix; link.sendBytes gets only the offset bytes
		// actually written.
		byte[] cmdFrame = new byte[cmdFrameLen + 10];
		int offset = 0;

		// The prefix holds the low 8 bits of the length, then bits 8 and 9 ORed with 0xd0.
		cmdFrame[offset++] = (byte) (cmdFrameLen & 0xff);
		cmdFrame[offset] = (byte) ((cmdFrameLen >> 8) & 0x03);
		cmdFrame[offset] |= 0xd0;
		offset++;

		// The inner big-endian length counts only the bytes after this field, hence cmdFrameLen -
		// 2.
		cmdFrame[offset] = (byte) (((cmdFrameLen - 2) >> 8) & 0xff);
		offset++;
		cmdFrame[offset] = (byte) (((cmdFrameLen - 2)) & 0xff);
		offset++;

		cmdFrame[offset++] = 0x20;

		System.arraycopy(timeZoneBytes, 0, cmdFrame, offset,
				timeZoneBytes.length);
		offset += timeZoneBytes.length;

		System.arraycopy(clockBytes, 0, cmdFrame, offset, clockBytes.length);
		offset += clockBytes.length;

		long now = System.currentTimeMillis() / 1000;

		cmdFrame[offset] = (byte) ((now >> 24) & 0xff);
		cmdFrame[offset + 1] = (byte) ((now >> 16) & 0xff);
		cmdFrame[offset + 2] = (byte) ((now >> 8) & 0xff);
		cmdFrame[offset + 3] = (byte) (now & 0xff);
		offset += 4;

		cmdFrame[offset++] = (byte) AppState.getInstance().getSyncCode();

		SystemUtils.writeBigEndianInt(cmdFrame, offset, AppState.getInstance().getSyncValue());

		offset += 4;
		// Clearing it here means isWaiting turns true only after onResult runs again.
		waiting = false;

		link.sendBytes(cmdFrame, 0, offset);

	}

	RequestRegistry getFileManager() {
		return fileManager;
	}

	/**
	 * Marks a result as received; negative sub-commands still set waiting but are not stored as
	 * the result code.
	 */
	void onResult(byte mainCmd, byte subCmd) {
		waiting = true;
		if (subCmd < 0)
			return;

		AppState.getInstance().setResultCode(subCmd);

	}

	boolean isWaiting() {

		return waiting;
	}

	/**
	 * Sends one file-data frame: command, two auth bytes, an extra zero byte for 0x35, the last
	 * flag (1 on the final chunk), then length payload bytes taken from data at offset.
	 */
	void sendChunk(int cmd, byte[] authData, byte[] data, int offset,
			int length, byte last) {
		// For a 0x35 chunk of 1024 bytes this ends as 1031, so the prefix needs 11 bits: 0x07
		// 0xD4.
		int cmdFrameLen = 6 + length;
		byte[] cmdFrame = new byte[cmdFrameLen + 10];
		int dataOffset = 0;

		// Counts the extra zero byte written after the auth bytes; the buffer was sized before
		// this, and its 10 spare bytes cover it.
		if (cmd == 0x35)
			cmdFrameLen++;

		cmdFrame[dataOffset++] = (byte) (cmdFrameLen & 0xff);
		cmdFrame[dataOffset] = (byte) ((cmdFrameLen >> 8) & 0x07);
		cmdFrame[dataOffset] |= 0xd0;
		dataOffset++;

		cmdFrame[dataOffset] = (byte) (((cmdFrameLen - 2) >> 8) & 0xff);
		dataOffset++;
		cmdFrame[dataOffset] = (byte) (((cmdFrameLen - 2)) & 0xff);
		dataOffset++;

		cmdFrame[dataOffset++] = (byte) cmd;

		cmdFrame[dataOffset++] = authData[0];
		cmdFrame[dataOffset++] = authData[1];
		if (cmd == 0x35) {
			cmdFrame[dataOffset++] = 0;
		}

		cmdFrame[dataOffset++] = last;

		// A zero-length chunk still sends its header and last flag.
		if (length > 0)
			System.arraycopy(data, offset, cmdFrame, dataOffset, length);
		dataOffset += length;

		link.sendBytes(cmdFrame, 0, dataOffset);

	}

	/**
	 * Routes incoming data by the handle in auth: FileOutputStream sinks are written to,
	 * RecordData sinks are appended through AppState, and any other or missing handle is ignored.
	 * A nonzero last flag removes the handle, closing a stream.
	 */
	public void onFileData(byte[] auth, byte last, byte[] data, int dataLen) {
		int handle = readUnsignedShort(auth);

		Object obj = writeHandles.get(new Integer(handle));
		if (obj instanceof FileOutputStream) {
			FileOutputStream raf = (FileOutputStream) obj;
			try {
				if (raf != null) {
					raf.write(data, 0, dataLen);
				}
				if (last != 0) {
					// Removal comes before close, so a failed close still drops the handle.
					writeHandles.remove(new Integer(handle));
					raf.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (obj instanceof RecordData) {
			RecordData rd = (RecordData) obj;
			AppState.getInstance().appendData(rd, data, dataLen);
			if (last != 0) {
				writeHandles.remove(new Integer(handle));
			}
		}

	}

	/**
	 * Answers a range read on a handle opened by openFile: reads up to len bytes at offset and
	 * sends them as 0x35 chunks. Negative or past-end values and read errors get a failure frame;
	 * handles that are not files get no reply.
	 */
	public void sendFileRange(byte[] authData, int handle, int offset, int len) {
		try {
			byte[] data;
			Object obj = readHandles.get(new Integer(handle));
			if (!(obj instanceof RandomAccessFile))
				return;
			RandomAccessFile raf = (RandomAccessFile) obj;
			long fileLength = raf.length();
			if (offset < 0 || len < 0 || offset > fileLength) {
				sendFileData(authData, new byte[0], -1);
				return;
			}
			// Clamps the read to the file end: a 3000-byte file with offset 2500 and len 1000
			// reads 500. An offset equal to the length gives 0 bytes, and sendFileData then sends
			// nothing.
			if ((long) len > fileLength - offset) {
				len = (int) (fileLength - offset);
			}
			raf.seek(offset);
			data = new byte[len];
			raf.read(data);
			sendFileData(authData, data, data.length);

		} catch (IOException e) {
			e.printStackTrace();
			sendFileData(authData, new byte[0], -1);
		}
	}

	/**
	 * With len -1 this sends a single 0xB5 failure frame. Otherwise it splits data into BLOCK_SIZE
	 * 0x35 chunks with the last flag only on the final one, e.g. 2500 bytes go as 1024, 1024 and
	 * 452.
	 */
	void sendFileData(byte[] authData, byte[] data, int len) {
		int i = 0, chunkLen;
		int maxChunkLen = BLOCK_SIZE;
		long elapsedTicks;
		long startTicks;

		if (len == -1) {
			int cmdFrameLen = 3 + 4;
			byte[] cmdFrame = new byte[cmdFrameLen + 10];
			int offset = 0;

			cmdFrame[offset++] = (byte) (cmdFrameLen & 0xff);
			cmdFrame[offset] = (byte) ((cmdFrameLen >> 8) & 0x03);
			cmdFrame[offset] |= 0xd0;
			offset++;

			cmdFrame[offset] = (byte) (((cmdFrameLen - 2) >> 8) & 0xff);
			offset++;

			cmdFrame[offset] = (byte) (((cmdFrameLen - 2)) & 0xff);
			offset++;

			cmdFrame[offset++] = (byte) 0xB5;
			cmdFrame[offset++] = authData[0];
			cmdFrame[offset++] = authData[1];

			cmdFrame[offset++] = (byte) 1; // fail result

			// Same layout as a 0x35 chunk header, with the zero slot set to 1 and the last flag
			// set.
			cmdFrame[offset++] = (byte) 1;

			link.sendBytes(cmdFrame, 0, offset);
			return;
		}

		startTicks = System.currentTimeMillis();
		while (i < len) {
			chunkLen = maxChunkLen;
			if (len - i <= maxChunkLen)
				chunkLen = len - i;
			sendChunk(0x35, authData, data, i, chunkLen,
					(byte) ((i + chunkLen) == len ? 1 : 0));
			i += chunkLen;

			elapsedTicks = System.currentTimeMillis();
			// Pauses 5 ms once at least 500 ms of sending has passed, then restarts the window.
			if (elapsedTicks - startTicks >= 500) {

				SystemUtils.sleepMillis(5);
				startTicks = System.currentTimeMillis();
			}

		}
	}

	/**
	 * Streams from the current file pointer to the end as 0x32 chunks of up to BLOCK_SIZE bytes;
	 * last becomes 1 once the pointer reaches the length read at the start. An empty file sends
	 * nothing.
	 */
	void sendFile(byte[] authData, RandomAccessFile raf) throws IOException {
		int chunkLen = 0;
		byte[] data = new byte[BLOCK_SIZE];
		int i = 0;
		int len = (int) raf.length();

		long elapsedTicks;
		long startTicks;

		startTicks = System.currentTimeMillis();

		while (raf.getFilePointer() < len) {
			chunkLen = raf.read(data);
			int last = raf.getFilePointer() < len ? 0 : 1;

			sendChunk(0x32, authData, data, 0, chunkLen, (byte) last);
			i += chunkLen;

			elapsedTicks = System.currentTimeMillis();
			// Same throttle as sendFileData, but with a 300 ms window.
			if (elapsedTicks - startTicks > 300) {

				SystemUtils.sleepMillis(5);
				startTicks = System.currentTimeMillis();
			}

		}

	}

	/**
	 * Sends the 0xB0 reply to an open request. A nonzero result sends only the result byte; result
	 * 0 adds type (4 bytes), number (2 bytes) and size (8 bytes), all big-endian, then the name
	 * bytes with no terminator.
	 */
	private void sendFileInfo(byte[] authData, int result, int type, int number,
			long size, String name) {
		if (result != 0) {
			int cmdFrameLen = 6;
			byte[] cmdFrame = new byte[cmdFrameLen + 10];
			int offset = 0;

			cmdFrame[offset++] = (byte) (cmdFrameLen & 0xff);
			cmdFrame[offset] = (byte) ((cmdFrameLen >> 8) & 0x03);
			cmdFrame[offset] |= 0xd0;
			offset++;

			cmdFrame[offset] = (byte) (((cmdFrameLen - 2) >> 8) & 0xff);
			offset++;
			cmdFrame[offset] = (byte) (((cmdFrameLen - 2)) & 0xff);
			offset++;

			cmdFrame[offset++] = (byte) 0xB0;
			cmdFrame[offset++] = authData[0];
			cmdFrame[offset++] = authData[1];
			cmdFrame[offset++] = (byte) result;

			link.sendBytes(cmdFrame, 0, offset);
			return;
		}

		// Encodes the name in the platform default charset; only the frame length carries its
		// size, e.g. a 10-byte name gives cmdFrameLen 30.
		byte[] nameBytes = name.getBytes();
		int cmdFrameLen = 17 + 3 + nameBytes.length;
		byte[] cmdFrame = new byte[cmdFrameLen + 10];
		int offset = 0;

		cmdFrame[offset++] = (byte) (cmdFrameLen & 0xff);
		cmdFrame[offset] = (byte) ((cmdFrameLen >> 8) & 0x03);
		cmdFrame[offset] |= 0xd0;
		offset++;

		cmdFrame[offset] = (byte) (((cmdFrameLen - 2) >> 8) & 0xff);
		offset++;
		cmdFrame[offset] = (byte) (((cmdFrameLen - 2)) & 0xff);
		offset++;

		cmdFrame[offset++] = (byte) 0xB0;
		cmdFrame[offset++] = authData[0];
		cmdFrame[offset++] = authData[1];
		cmdFrame[offset++] = (byte) result;

		cmdFrame[offset++] = (byte) ((type >> 24) & 0xff);
		cmdFrame[offset++] = (byte) ((type >> 16) & 0xff);
		cmdFrame[offset++] = (byte) ((type >> 8) & 0xff);
		cmdFrame[offset++] = (byte) ((type >> 0) & 0xff);

		cmdFrame[offset++] = (byte) ((number >> 8) & 0xff);
		cmdFrame[offset++] = (byte) ((number >> 0) & 0xff);

		int timestamp;

		// Writes size as its high 32-bit half, then its low half.
		timestamp = (int) (size >> 32);
		cmdFrame[offset++] = (byte) ((timestamp >> 24) & 0xff);
		cmdFrame[offset++] = (byte) ((timestamp >> 16) & 0xff);
		cmdFrame[offset++] = (byte) ((timestamp >> 8) & 0xff);
		cmdFrame[offset++] = (byte) ((timestamp >> 0) & 0xff);
		timestamp = (int) size;
		cmdFrame[offset++] = (byte) ((timestamp >> 24) & 0xff);
		cmdFrame[offset++] = (byte) ((timestamp >> 16) & 0xff);
		cmdFrame[offset++] = (byte) ((timestamp >> 8) & 0xff);
		cmdFrame[offset++] = (byte) ((timestamp >> 0) & 0xff);

		System.arraycopy(nameBytes, 0, cmdFrame, offset, nameBytes.length);
		offset += nameBytes.length;

		link.sendBytes(cmdFrame, 0, offset);

	}

	/**
	 * Sends the 0xB1 reply to a save request: 0 once an output stream is open under the handle, 1
	 * otherwise.
	 */
	private void sendStatus(byte[] authCode, int result) {
		int cmdFrameLen = 6;
		byte[] cmdFrame = new byte[cmdFrameLen + 10];
		int offset = 0;

		cmdFrame[offset++] = (byte) (cmdFrameLen & 0xff);
		cmdFrame[offset] = (byte) ((cmdFrameLen >> 8) & 0x03);
		cmdFrame[offset] |= 0xd0;
		offset++;

		cmdFrame[offset] = (byte) (((cmdFrameLen - 2) >> 8) & 0xff);
		offset++;
		cmdFrame[offset] = (byte) (((cmdFrameLen - 2)) & 0xff);
		offset++;

		cmdFrame[offset++] = (byte) 0xB1;
		cmdFrame[offset++] = authCode[0];
		cmdFrame[offset++] = authCode[1];
		cmdFrame[offset++] = (byte) result;

		link.sendBytes(cmdFrame, 0, offset);
	}

	/**
	 * Releases a handle from readHandles: registry-backed handles are closed through fileManager
	 * and files are closed directly. Entries in writeHandles are not touched here.
	 */
	void closeHandle(byte[] authData) {
		try {
			int handle = readUnsignedShort(authData);
			Object obj = readHandles.get(new Integer(handle));
			if (obj instanceof RequestRegistry) {
                            fileManager.closeRequest(product.m_parent,handle);
                        }
                        else if (obj instanceof RandomAccessFile) {
				((RandomAccessFile) obj).close();
			} else if (obj instanceof FileOutputStream) {
				((FileOutputStream) obj).close();
			}
			readHandles.remove(new Integer(handle));

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Lets the user pick a save target for the handle in authData and replies with sendStatus. The
	 * reply is 1 on cancel, on declining to overwrite or if the file cannot be opened; it is 0
	 * once a FileOutputStream is stored in writeHandles.
	 */
	void chooseSaveFile(byte[] authData, int kind, String suggestedName) {
		int result;
		JFileChooser chooser = new JFileChooser();
		chooser.setCurrentDirectory(new File(currentDirectory));
		chooser.setSelectedFile(new File(suggestedName));

		JFrame dlg = this.frame;

		if ((result = chooser.showSaveDialog(dlg)) == JFileChooser.APPROVE_OPTION) {
			File theFile = chooser.getSelectedFile();
			if (theFile.exists()) {
				Object options[] = { "YES", "NO" };
				JOptionPane pane = new JOptionPane(theFile.toString()
						+ " already exists.\n" + "Do you want to replace it?",
						JOptionPane.CANCEL_OPTION, JOptionPane.DEFAULT_OPTION,
						null, options, options[1]);
				JDialog dialog = pane.createDialog(dlg, "Warning");
				dialog.show();
				// a dialog closed without a choice yields a null value
				if (pane.getValue() == null || pane.getValue().toString().equals("NO")) {
					sendStatus(authData, 1);
					return;
				}
			}
			// Remembers the chosen directory, or the file's parent, for the next dialog.
			String fileName = chooser.getSelectedFile().getPath();
			if (chooser.getSelectedFile().isDirectory()) {
				currentDirectory = fileName;
			} else {
				currentDirectory = chooser.getSelectedFile().getParent();
			}
			try {
				File file = new File(fileName);
				// Opening the stream truncates an existing file, so the overwrite prompt must come
				// first.
				FileOutputStream fos = new FileOutputStream(file);
				int handle = readUnsignedShort(authData);
				writeHandles.put(new Integer(handle), fos);

				sendStatus(authData, 0);
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		sendStatus(authData, 1);

	}

	/**
	 * Starts streaming a file registered in readHandles on a separate thread; any other handle
	 * starts nothing and gets no reply.
	 */
	void startSendThread(byte[] authData) {
		int handle = readUnsignedShort(authData);
		byte[] auth = authData;
		Object obj = readHandles.get(new Integer(handle));
		if (obj instanceof RandomAccessFile) {
			new FileSendThread(this, (RandomAccessFile) obj, auth)
					.start();
		}

	}

	/**
	 * Accepts files of at most 10 MiB (10485760 bytes) whose first two bytes, read from the
	 * current pointer, are 0x39 0x30. A shorter file leaves zeros in header and fails, and the
	 * read leaves the pointer moved past the header.
	 */
	boolean checkFormatA(File file, RandomAccessFile raf) {
		boolean valid = true;
		byte[] header = new byte[2];
		try {
			if (file.length() > 10 * 1024 * 1024) {
				valid = false;
			} else {
				raf.read(header);
				if (header[0] != (byte) 0x39 || header[1] != (byte) 0x30) {
					valid = false;
				}
			}
		} catch (IOException e) {
			valid = false;
		}

		return valid;
	}

	/**
	 * Same check as checkFormatA, with the four-byte header 0x43 0x46 0x47 0x30.
	 */
	boolean checkFormatB(File file, RandomAccessFile raf) {
		boolean valid = true;
		byte[] header = new byte[4];
		try {
			if (file.length() > 10 * 1024 * 1024) {
				valid = false;
			} else {
				raf.read(header);
				if (header[0] != (byte) 0x43 || header[1] != (byte) 0x46
						|| header[2] != (byte) 0x47 || header[3] != (byte) 0x30) {
					valid = false;
				}
			}
		} catch (IOException e) {
			valid = false;
		}

		return valid;
	}

	/**
	 * Shows an open dialog filtered by type and kind and returns the chosen path, or null on
	 * cancel. Type 2 kind 2 picks directories, type 2 kind 1 filters .iso and type 1 filters .csf;
	 * all others show files without a filter.
	 */
	public String chooseFile(Component dlg, int type, int kind) {

		JFileChooser fc = null;
		if (fc == null) {
			fc = new JFileChooser();
		}
		fc.setCurrentDirectory(new File(currentDirectory));

		String dialogTitle = "Choose file";

		fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		// FILES_ONLY stays in force unless type 2 kind 2 below switches to directories.
		fc.setFileSelectionMode((JFileChooser.FILES_ONLY));

		fc.resetChoosableFileFilters();
		if (type == 2) {
			if (kind == 2) {
				fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				dialogTitle = "Choose directory";
			} else if (kind == 1) {
				fc.setFileFilter(new ExtensionFileFilter("iso", "*.iso"));
			}
		} else if (type == 1) {
			fc.setFileFilter(new ExtensionFileFilter("csf", "*.csf"));

		}

		if ((fc.showDialog(dlg, dialogTitle) == JFileChooser.APPROVE_OPTION)) {
			if (fc.getSelectedFile().isDirectory()) {
				currentDirectory = fc.getSelectedFile().getPath();
			} else {
				currentDirectory = fc.getSelectedFile().getParent();
			}
			return fc.getSelectedFile().getPath();
		}
		return null;
	}

	/**
	 * Handles an open request: lets the user choose a file and answers with sendFileInfo,
	 * registering the source under the handle in authData. Cancel, a bad format and any exception
	 * all reply with result 1.
	 */
	void openFile(byte[] authData, byte type, int kind) {
		Component dlg = this.frame;
		String fileName = this.chooseFile(dlg, type, kind);
		byte[] auth = authData;
		if (fileName != null) {

			try {

				File file;
				RandomAccessFile raf = null;

				boolean validFormat = true;
				int fileSize = 0;
				int requestId = 0;

				file = new File(fileName);
				// Type 2 registers an image or directory job in fileManager instead of opening a
				// file; the info reply carries the sector size as number and the job's progress as
				// size.
				if (type == 2) {
					validFormat = false;
					requestId = KNProtocolHandler.readUnsignedShort(auth);
					FileSystemImageJob job = new FileSystemImageJob();
					job.setId(requestId);
					if (kind == 2) {
						job.setProgress(0);
						job.setMethod(5);
						job.setPath(fileName);
					} else if (kind == 1) {
						// Names ending in img (any case) get method 2 and all other names get 7;
						// directories use method 5.
						if (fileName.toLowerCase().endsWith("img")) {
							job.setMethod(2);
						} else {
							job.setMethod(7);
						}
						job.setImageName(fileName);

					}
					int id = this.fileManager.addRequest(job);
					if (id < 0) {
						validFormat = false;
					} else {
						// Looks the entry up by the handle from the auth bytes, which is also the
						// id set on the job.
						RequestEntry e = this.fileManager.getRequest(requestId);
						if (e != null) {
							this.sendFileInfo(auth, 0, kind,
									e.getGeometry().bytesPerSector,job.getProgress(), file.getName());
							// Storing the registry as the handle value lets closeHandle route this
							// handle to closeRequest.
							this.readHandles.put(new Integer(requestId),
									this.fileManager);
							validFormat = true;
						}
					}

				} else {
					raf = new RandomAccessFile(file, "r");
					fileSize = (int) raf.length();
					// Only types 1 and 3 are format-checked; other types are accepted as they are.
					if (type == 1) {
						validFormat = checkFormatA(file, raf);
					} else if (type == 3) {
						validFormat = checkFormatB(file, raf);
					}

					if (validFormat == true) {
						this.sendFileInfo(auth, 0, kind, 0, fileSize,
								file.getName());
						requestId = KNProtocolHandler.readUnsignedShort(auth);
						readHandles.put(new Integer(requestId), raf);
					}
				}
				// Shows a modal error, closes any opened file and replies with result 1.
				if (validFormat == false) {

					Object options[] = { "OK" };

					JOptionPane pane = new JOptionPane(file.toString()
							+ " format error.\n", JOptionPane.ERROR_MESSAGE,
							JOptionPane.DEFAULT_OPTION, null, options,
							options[0]);
					JDialog dialog = pane.createDialog(dlg, "Error");
					dialog.show();

					if (raf != null) {
						raf.close();
					}
					this.sendFileInfo(auth, 1, kind, 0, 0, "");
				}

			} catch (Exception ioe) {

				// Any exception replies with result 1 without showing a dialog.
				this.sendFileInfo(auth, 1, kind, 0, 0, "");
			}

		} else {
			// Cancel replies with result 1 and kind 0.
			this.sendFileInfo(auth, 1, 0,0, 0, "");
		}
	}

	/**
	 * Prepends the two-byte prefix (low 8 bits, then bits 8 and 9 ORed with 0xd0) and sends it and
	 * the message as two writes. len must stay under 1024 for the 10 bits to hold it.
	 */
	void sendRaw(byte[] msg, int offset, int len) {
		lengthHeader[0] = (byte) (len & 0xff);
		lengthHeader[1] = (byte) ((len >> 8) & 0x03);
		lengthHeader[1] |= 0xd0;
		link.sendBytes(lengthHeader, 0, 2);
		link.sendBytes(msg, offset, len);
	}

	/**
	 * Forwards a frame as command 0x2b: a control flag byte, the type as 4 big-endian bytes, then
	 * the data. For dataLen 10 this gives 18 bytes with an inner length of 16, and sendRaw adds
	 * the prefix.
	 */
	public void onFrame(boolean isControl, int type, byte[] data, int dataLen) {
		int cmdFrameLen = 2 + 1 + 1 + 4 + dataLen;
		byte[] cmdFrame = new byte[cmdFrameLen + 10];
		int offset = 0;

		cmdFrame[offset] = (byte) (((cmdFrameLen - 2) >> 8) & 0xff);
		offset++;
		cmdFrame[offset] = (byte) (((cmdFrameLen - 2)) & 0xff);
		offset++;

		cmdFrame[offset++] = (byte) 0x2b;
		if (isControl)
			cmdFrame[offset++] = 1;
		else
			cmdFrame[offset++] = 0;

		SystemUtils.writeBigEndianInt(cmdFrame, offset, type);
		offset += 4;
		if (dataLen > 0) {
			System.arraycopy(data, 0, cmdFrame, offset, dataLen);
			offset += dataLen;
		}

		this.sendRaw(cmdFrame, 0, offset);

	}

	public void onFontOpen(byte[] authData, int type, String name) {
		int handle = readUnsignedShort(authData);

		if (type == 0) {
			if (name.equalsIgnoreCase("dynamic.fnt")) {
				AppState.getInstance().loadDynamicFont();
			} else {
				AppState.getInstance().loadFontData();
			}
		} else {
			RecordData rd = AppState.getInstance().createEntry(handle, type, name);
			writeHandles.put(new Integer(handle), rd);
		}

	}

	/**
	 * Sends msg in pieces of at most 1000 bytes, each with its own prefix, e.g. 2500 bytes as
	 * 1000, 1000 and 500; the inner length inside msg still covers the whole message.
	 */
	void sendInChunks(byte[] msg, int len) {

		int offset = 0;
		int maxBlockLen = 1000;
		int blockLen;

		while (offset < len) {
			if (len - offset > maxBlockLen)
				blockLen = maxBlockLen;
			else
				blockLen = len - offset;
			sendRaw(msg, offset, blockLen);
			offset += blockLen;
		}
	}

	/**
	 * Wraps rendered glyph data as command 0x2c; the inner length covers 1 + blockLen, and
	 * sendInChunks splits the result so each piece fits the prefix.
	 */
	public void sendBlock(byte[] data, int blockLen) {
		int cmdFrameLen = 1 + 2 + blockLen;
		byte[] cmdFrame = new byte[cmdFrameLen + 10];
		int offset = 0;

		cmdFrame[offset] = (byte) (((cmdFrameLen - 2) >> 8) & 0xff);
		offset++;
		cmdFrame[offset] = (byte) (((cmdFrameLen - 2)) & 0xff);
		offset++;

		cmdFrame[offset++] = (byte) 0x2c;
		System.arraycopy(data, 0, cmdFrame, offset, blockLen);
		offset += blockLen;

		sendInChunks(cmdFrame, offset);

	}

	/**
	 * Reads big-endian 16-bit characters from data and skips any whose high byte is 0. For each
	 * character TextRenderer supports, it appends the character, the bytes 0x0d 0x00 and the glyph
	 * bytes from encoder, then sends everything as one block.
	 */
	public void onData(byte[] data, int offset, int dataLen) {
		// Leaves 200 bytes per 2-byte input character for the 4-byte entry header and the rendered
		// glyph.
		byte[] block = new byte[dataLen * 100];
		int b = 0;
		int end = offset + dataLen;
		int chr;
		int code;
		int s;
		int i;
		for (i = offset; i < end; i += 2) {

			if (data[i] == 0)// null
				continue;
			chr = ((data[i] << 8) & 0xff00) | data[i + 1] & 0xff;
			code = chr;
			s = data[i] & 0xff;

			// A 0xF1 high byte renders the low byte moved into the high byte: 0xF1 0x41 is stored
			// as 0xF141 but rendered as code 0x4100.
			if (s == 0xf1) {
				code = ((data[i + 1] << 8) | 0) & 0xffff;
			}

			if (TextRenderer.isSupported((char) chr)) {
				SystemUtils.writeBigEndianShort(block, b, (char) chr);
				b += 2;
				block[b++] = 0x0d;
				block[b++] = 0;
				// renderGlyph returns the number of bytes it wrote, which advances b.
				b += encoder.renderGlyph(block, b, (char) code);
			}
		}

		// Input with no supported character sends nothing.
		if (b > 0) {
			sendBlock(block, b);
		}

	}

	/**
	 * Sends command 0x27 with a zero byte and the mode; sendList sends mode 1 before its entries.
	 */
	public void sendMode(int mode) {
		int cmdFrameLen = 2 + 1 + 1 + 1;
		byte[] cmdFrame = new byte[cmdFrameLen + 10];
		int offset = 0;

		cmdFrame[offset] = (byte) (((cmdFrameLen - 2) >> 8) & 0xff);
		offset++;
		cmdFrame[offset] = (byte) (((cmdFrameLen - 2)) & 0xff);
		offset++;

		cmdFrame[offset++] = (byte) 0x27;
		cmdFrame[offset++] = 0;
		cmdFrame[offset++] = (byte) mode;

		sendRaw(cmdFrame, 0, offset);
	}

	/**
	 * Adds a named Macro, with its bitmap loaded from bm, to the shared hotkey list; a nonzero pop
	 * also notifies the product listener with code 10 and a new ChannelInfo.
	 */
	public void addItem(byte[] data, int pop, String name, byte[] bm, int len,
			int size) {
		Vector list = MacroManager.getInstance().getLoadedHotkeys();
		Macro m = new Macro(name);
		MacroManager.loadBitmap(m.getBitmap(), bm, len, size);
		list.add(m);
		if (pop != 0) {
			ChannelInfo ci = new ChannelInfo();
			product.productlistener.onChannelInfo(product.id,
					10, ci);
		}
	}

	/**
	 * Copies data[0] and data[1] into deviceId, allocating it on the first call.
	 */
	public void setDeviceId(byte[] data, int offset, byte salt) {
		if (deviceId == null)
			deviceId = new byte[2];
		System.arraycopy(data, 0, deviceId, 0, 2);
	}

	/**
	 * Sends mode 1, then one 0x29 frame per macro, all built in the same buffer. Bytes 0 and 1
	 * hold the inner length, 2 the command, 3 and 4 deviceId, 5 the last flag, 6 on the
	 * NUL-terminated name, and the bitmap starts at byte 70. setDeviceId must have run first.
	 */
	public void sendList(Vector list) {
		sendMode(1);
		byte[] buffer = new byte[512];
		int len = list.size();
		int offset = 2;
		buffer[offset++] = 0x29;
		System.arraycopy(deviceId, 0, buffer, offset, deviceId.length);
		offset += deviceId.length;
		for (int i = 0; i < len; i++) {
			Macro m = (Macro) list.get(i);
			if (i == len - 1) {
				buffer[offset] = 1; // 最後一筆 1
			} else {
				buffer[offset] = 0; // 非最後一筆 0
			}
			byte[] nameArray = m.getName().getBytes();
			System.arraycopy(nameArray, 0, buffer, offset + 1, nameArray.length);
			buffer[offset + 1 + nameArray.length] = 0;

			// The bitmap starts at 5 + 1 + 64 = 70, so the name and its terminator get bytes 6 to
			// 69. A frame is 70 + bitmapLen bytes, e.g. a 200-byte bitmap gives 270 with an inner
			// length of 268.
			int bitmapLen = MacroManager.getInstance().writeBitmap(m.getBitmap(), buffer,
					offset + 1 + 64);
			buffer[0] = (byte) (((70 + bitmapLen - 2) >> 8) & 0xff);
			buffer[1] = (byte) (((70 + bitmapLen - 2)) & 0xff);

			sendRaw(buffer, 0, 70 + bitmapLen);
			SystemUtils.sleepMillis(1);
		}

	}

}
