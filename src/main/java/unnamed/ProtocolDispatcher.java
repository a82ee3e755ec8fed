package unnamed;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;

import com.obterel.javaclient.FileSystemImageJob;
import com.obterel.javaclient.PortInfo;
import com.obterel.javaclient.RequestEntry;
import com.obterel.javaclient.SystemUtils;

/**
 * The session's message loop (JCs9k.init runs it on its own thread). Each message from the device
 * starts with a 2-byte header: bits 4..6 of the second byte give a video message type (1..7),
 * which the video decoder reads on from the connection; type 0 is a packet of
 * ((b1 & 7) << 8 | b0) bytes, ciphered when bit 3 is set, whose byte 1 names its channel:
 * 4 the message board. A failed read while running is a lost connection; a timed-out one waits on.
 */
public class ProtocolDispatcher {
	VideoStreamDecoder video;
	AudioController board;
	ArrayControl arrayControl;
	/** The media mounted over the session (mountDevices) and the id of the next. */
	StreamConnection media;
	int mediaCount;
	volatile boolean running;
	/** The message being read: the header, then what the decoder reads after it. */
	byte[] message = new byte[65536];

	public void addHandler(VideoStreamDecoder decoder) {
		video = decoder;
	}

	public void addHandler(AudioController controller) {
		board = controller;
	}

	public void reset() {
		running = true;
	}

	public void shutdown() {
		running = false;
	}

	/** The view the video is drawn in; drawCursor for the main view. */
	public void attachRenderer(LayerManager renderer, boolean drawCursor) {
		video.setCanvas(renderer, drawCursor);
	}

	public void attachArrayControl(ArrayControl control) {
		arrayControl = control;
	}

	/**
	 * Mounts VMMount's rows (MountEntry): an ISO or disk image file, or a folder served as a FAT
	 * volume (writable when its write mode is on). Each is announced to the device with BlockSink's
	 * block info (blocks, block size, write flag); the device numbers the media in that order, as
	 * their ids here, and asks for their sectors on channel 6 (onMediaPacket).
	 */
	public void mountDevices(Vector mounts) {
		JCs9k app = JCs9k.getInstance();
		if (media == null) {
			media = new StreamConnection();
			media.open(app.comm.connection);
		}
		for (int i = 0; i < mounts.size(); i++) {
			MountEntry entry = (MountEntry) mounts.get(i);
			FileSystemImageJob job = new FileSystemImageJob();
			job.setId(mediaCount);
			if (entry.index == 1) {
				// a folder is served as a FAT16 volume of 2 GB, as the engine builds folders
				job.setPath(entry.path);
				job.setProgress(2147200000);
				job.setMethod(entry.status == 1 ? 6 : 5);
			} else {
				job.setImageName(entry.path);
				job.setMethod(entry.path.toLowerCase().endsWith("img") ? 2 : 7);
			}
			if (media.register(job) < 0) {
				app.showError("Virtual Media", "Cannot mount " + entry.path);
				continue;
			}
			mediaCount++;
			RequestEntry medium = media.getProxy(job.getId());
			media.getWorker().sendBlockInfo(medium.getCapacity(), medium.getGeometry().bytesPerSector, entry.status);
		}
		if (mediaCount > 0) {
			app.mainWindow.toolPanel.setVmState(2);
		}
	}

	/** Lists the mounted media; confirming unmounts them: the device is told the transfer ends. */
	public void showMountedMedia() {
		JCs9k app = JCs9k.getInstance();
		String list = "";
		for (Iterator it = media.sources.values().iterator(); it.hasNext(); ) {
			FileSystemImageJob job = (FileSystemImageJob) it.next();
			list += "\n" + (job.getPath() != null ? job.getPath() : job.getImageName());
		}
		if (JOptionPane.showConfirmDialog(ViewerWindow.getMainFrame(), "Mounted:" + list + "\n\nUnmount?",
				"Virtual Media", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return;
		}
		media.getWorker().sendTerminate();
		media.closeAll();
		mediaCount = 0;
		app.mainWindow.toolPanel.setVmState(1);
	}

	/**
	 * Channel 6, the device's requests for the mounted media: [dongle][kind][2 bytes][medium id 2]
	 * (BlockSink's HeaderBytes, echoed in its answers), then for kind 3 (read) and 4 (a write
	 * announced) the first sector and the count (4 bytes each, big-endian); kind 5 carries the data
	 * of the write after the six header bytes.
	 */
	void onMediaPacket(byte[] p) {
		if (media == null || p.length < 8) {
			return;
		}
		HeaderBytes frame = new HeaderBytes();
		frame.status = p[2];
		frame.head = p[3];
		frame.sector = p[4];
		frame.sectorCount = p[5];
		frame.cylinderHigh = p[6];
		frame.cylinderLow = p[7];
		BlockSink worker = media.getWorker();
		if (frame.head == 5) {
			worker.onDataReceived(frame, p, 8, p.length - 8);
		} else if (p.length >= 16 && frame.head == 3) {
			worker.onRequestStarted(frame, SystemUtils.readBigEndianInt(p, 8),
					SystemUtils.readBigEndianInt(p, 12));
		} else if (p.length >= 16 && frame.head == 4) {
			worker.onRequestProgress(frame, SystemUtils.readBigEndianInt(p, 8),
					SystemUtils.readBigEndianInt(p, 12));
		}
	}

	public void run() {
		JCs9k app = JCs9k.getInstance();
		ChannelDelegate c = app.comm.connection;
		while (running) {
			int n = c.read(message, 2);
			if (n == -2) { // nothing came in the session's timeout
				continue;
			}
			if (n < 0) {
				break;
			}
			if ((message[1] & 0x70) != 0) {
				video.processPacket(c, message);
				continue;
			}
			byte[] packet = new byte[(message[1] & 7) << 8 | message[0] & 0xff];
			if (c.read(packet, packet.length) < 0) {
				break;
			}
			if ((message[1] & 8) != 0) {
				packet = c.decrypt(packet);
			}
			dispatchPacket(packet);
		}
		if (running) {
			running = false;
			app.showError("Error", "Lost connection.");
			app.stop();
		}
	}

	/** A channel packet: [0][channel][...]. */
	void dispatchPacket(byte[] p) {
		if (p.length < 2) {
			return;
		}
		switch (p[1]) {
			case 4:
				onBoardPacket(p);
				break;
			case 2:
				onArrayPacket(p);
				break;
			case 6:
				onMediaPacket(p);
				break;
			default:
				break;
		}
	}

	/**
	 * Channel 4, the message board and the voice chat: [command 2][length 2][sender][flags][data],
	 * the commands as the board sends its own: 9 the answer to an access request [mode asked]
	 * [result], 10 a user's status (flags 0: the own id in data), 11 a talk request [user asked],
	 * 12 the answer to a talk request [user asked]; the others are messages (0 text, 1 user list).
	 */
	void onBoardPacket(byte[] p) {
		int command = (p[2] & 0xff) << 8 | p[3] & 0xff;
		int len = Math.min((p[4] & 0xff) << 8 | p[5] & 0xff, p.length - 6);
		byte[] data = new byte[Math.max(len - 2, 0)];
		System.arraycopy(p, 8, data, 0, data.length);
		byte sender = len > 0 ? p[6] : 0, flags = len > 1 ? p[7] : 0;
		int first = data.length > 0 ? data[0] : 0;
		if (command == 9) {
			board.handleEvent(sender, command, flags, first);
		} else if (command == 10) {
			board.handleStatusPacket(sender, new byte[] {flags, (byte) first}, command);
		} else if (command == 11) {
			board.handleAudioEvent(sender, first, flags);
		} else if (command == 12) {
			board.handleAudioStart(sender, first, flags);
		} else {
			board.handleMessage(sender, flags, command, data);
		}
	}

	/**
	 * Channel 2, the panel array, while one is attached: [type 2][..], shorts big-endian as the
	 * array sends its own. Type 3 a port's status [major][sub 1..4][flag bits][width][height]
	 * [refresh], whose picture then comes as video messages; type 4 [port number 4] its end.
	 */
	void onArrayPacket(byte[] p) {
		ArrayControl control = arrayControl;
		if (control == null || p.length < 4) {
			return;
		}
		int type = (p[2] & 0xff) << 8 | p[3] & 0xff;
		if (type == 3 && p.length >= 22) {
			PortInfo port = new PortInfo();
			port.portMajor = SystemUtils.readBigEndianShort(p, 4);
			port.subIndex1 = SystemUtils.readBigEndianShort(p, 6);
			port.subIndex2 = SystemUtils.readBigEndianShort(p, 8);
			port.subIndex3 = SystemUtils.readBigEndianShort(p, 10);
			port.subIndex4 = SystemUtils.readBigEndianShort(p, 12);
			port.flagBits = SystemUtils.readBigEndianShort(p, 14);
			port.width = SystemUtils.readBigEndianShort(p, 16);
			port.height = SystemUtils.readBigEndianShort(p, 18);
			port.refreshRate = SystemUtils.readBigEndianShort(p, 20);
			control.showPacket(port);
		} else if (type == 4 && p.length >= 8) {
			control.handleReply(SystemUtils.readBigEndianInt(p, 4));
		}
	}
}
