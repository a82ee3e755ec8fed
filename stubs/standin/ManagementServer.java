// Stand-in for the management server that starts and drives the shell (see the class comment below).
package standin;

import aten.BinaryCodec;
import aten.utils.Data.ChangePortUIData;
import aten.utils.Data.DataConversion;
import aten.utils.Data.ErrorMsgData;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the management server that starts the shell (aten.CC2000Client) as a child
 * process. It sends the login data and the port list from a small text file, asks the shell to
 * open a port, prints each frame the shell writes back, decoded, and passes the commands typed
 * on its own standard input to the shell.
 *
 * File lines: "name=value" login data (sent as they are, see ClientProtocolThread);
 * "port|ip|dongle id (16 chars)|port id|station|port name|module|blade hotkey|slots" one port;
 * "open=n" the port to open first (0-based, default 0); "uiFlags=n" the flags of the UI state
 * sent with each open (ChangePortUIData.nFlags: 1 turns on the mode keys, P for capture mode).
 * Typed commands: open n | show x y | full | hide | thumb w h | action name | quit.
 */
public class ManagementServer
{
	static final String[] NAMES = { "new viewer", "", "shown", "close", "", "init", "thumbnail",
		"", "port opened", "autoscan", "toolbar", "array", "", "message board", "log", "tile", "",
		"", "", "error", "", "terminal", "", "flag", "macro", "slot", "capture on", "capture off",
		"", "power" };

	private DataOutputStream toShell;
	private final List<byte[][]> ports = new ArrayList<byte[][]>();
	private int uiFlags = 0;

	public static void main(String[] args) throws Exception
	{
		new ManagementServer().run(new File(args.length > 0 ? args[0] : "stubs/standin/ports.txt"));
	}

	void run(File config) throws Exception
	{
		StringBuilder login = new StringBuilder();
		ByteArrayOutputStream records = new ByteArrayOutputStream();
		int open = 0;
		BufferedReader r = new BufferedReader(new FileReader(config));
		for (String line; (line = r.readLine()) != null; ) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#")) continue;
			if (line.startsWith("port|")) records.write(portRecord(line.split("\\|", -1)));
			else if (line.startsWith("open=")) open = Integer.parseInt(line.substring(5).trim());
			else if (line.startsWith("uiFlags=")) uiFlags = Integer.parseInt(line.substring(8).trim());
			else login.append(line).append('\n');
		}
		r.close();

		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-cp", System.getProperty("java.class.path"), "aten.CC2000Client.CC2000ClientShell");
		pb.redirectError(ProcessBuilder.Redirect.INHERIT);
		Process shell = pb.start();
		toShell = new DataOutputStream(shell.getOutputStream());
		final DataInputStream fromShell = new DataInputStream(shell.getInputStream());
		Thread reader = new Thread() {
			public void run() { printFrames(fromShell); }
		};
		reader.start();

		send(1, login.toString().getBytes("UTF8"));
		send(2, records.toByteArray());
		openPort(open);

		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = console.readLine()) != null; ) {
			String[] w = line.trim().split("\\s+");
			if (w[0].equals("open")) openPort(Integer.parseInt(w[1]));
			else if (w[0].equals("show")) send(4, state(1, Integer.parseInt(w[1]), Integer.parseInt(w[2])));
			else if (w[0].equals("full")) send(4, state(1, 0xffff, 0xffff));
			else if (w[0].equals("hide")) send(4, state(0, 0, 0));
			else if (w[0].equals("thumb")) send(5, BinaryCodec.concat(BinaryCodec.intToBytes(Integer.parseInt(w[1])), BinaryCodec.intToBytes(Integer.parseInt(w[2]))));
			else if (w[0].equals("action")) send(6, w[1].getBytes("UTF8"));
			else if (w[0].equals("quit")) break;
		}
		send(7, new byte[0]);
		shell.waitFor();
		reader.join(2000);
	}

	/** The DevicePort record of one "port|..." line; its dongle and port ids are kept for open. */
	byte[] portRecord(String[] f) throws IOException
	{
		byte[] fixed = new byte[32];
		String[] ip = f[1].split("\\.");
		for (int i = 0; i < 4; i++) fixed[i] = (byte) Integer.parseInt(ip[i]);
		byte[] did = new byte[16];
		byte[] text = f[2].getBytes("UTF8");
		System.arraycopy(text, 0, did, 0, Math.min(16, text.length));
		System.arraycopy(did, 0, fixed, 4, 16);
		byte[] pid = new byte[8];
		BinaryCodec.putInt(pid, 0, Integer.parseInt(f[3]));
		System.arraycopy(pid, 0, fixed, 20, 8);
		ports.add(new byte[][] { did, pid });
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(fixed);
		for (int i = 4; i < 9; i++) {
			byte[] s = (i < f.length ? f[i] : "").getBytes("UTF8");
			byte[] packed = new byte[s.length + 2];
			BinaryCodec.putEncodedString(packed, new int[1], i < f.length ? f[i] : "", "UTF8");
			b.write(packed);
		}
		return b.toByteArray();
	}

	void openPort(int n) throws IOException
	{
		byte[][] p = ports.get(n);
		ChangePortUIData ui = new ChangePortUIData();
		ui.nFlags = uiFlags;
		send(3, BinaryCodec.concat(BinaryCodec.concat(p[0], p[1]),
			BinaryCodec.concat(new byte[14], DataConversion.getBytes(ui))));
	}

	static byte[] state(int enabled, int x, int y)
	{
		byte[] b = new byte[5];
		b[0] = (byte) enabled;
		BinaryCodec.putShort(b, 1, (short) x);
		BinaryCodec.putShort(b, 3, (short) y);
		return b;
	}

	synchronized void send(int event, byte[] payload) throws IOException
	{
		byte[] header = new byte[8];
		BinaryCodec.writeHeader(header, 1);
		toShell.write(header);
		toShell.writeInt(payload.length);
		toShell.writeInt(1);
		toShell.writeInt(event);
		toShell.write(payload);
		toShell.flush();
	}

	static void printFrames(DataInputStream in)
	{
		try {
			byte[] header = new byte[8];
			while (true) {
				in.readFully(header);
				byte[] payload = new byte[in.readInt()];
				int did = in.readInt();
				int event = in.readInt();
				in.readFully(payload);
				System.out.println(describe(did, event, payload));
			}
		} catch (EOFException e) {
			System.out.println("shell closed its output");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	static String describe(int did, int event, byte[] p)
	{
		String s = "frame did=" + did + " event=" + event
			+ (event >= 0 && event < NAMES.length ? " (" + NAMES[event] + ")" : "") + " length=" + p.length;
		if (event == 14 && p.length >= 2)
			s += ": " + BinaryCodec.readString(p, new int[1], "UTF8");
		else if (event == 19) {
			try {
				ErrorMsgData e = (ErrorMsgData) DataConversion.getObject(p);
				s += ": error " + e.nCode + " " + e.msg;
			} catch (Exception e) {
				s += ": " + e;
			}
		}
		else if (event == 6 && p.length >= 24)
			s += ": " + BinaryCodec.bytesToInt(p, 0) + "x" + BinaryCodec.bytesToInt(p, 4) + " image of "
				+ new String(p, 8, 16).trim();
		else if ((event == 0 || event == 8) && p.length >= 16)
			s += ": dongle " + new String(p, 0, 16).trim();
		else if (p.length > 0 && p.length <= 32) {
			for (int i = 0; i < p.length; i++) s += " " + Integer.toHexString((p[i] & 0xff) | 0x100).substring(1);
		}
		return s;
	}
}
