package aten.CC2000Client;

import static org.junit.jupiter.api.Assertions.*;

import aten.AppState;
import aten.BinaryCodec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;

import javax.swing.JMenu;

import org.junit.jupiter.api.Test;

public class ClientProtocolThreadTest {

	private static byte[] port(int ip, String did, int pid, String station, String name, String hotkey, String slots) {
		String[] texts = { station, name, "module", hotkey, slots };
		byte[] b = new byte[32 + 10 + (station + name + "module" + hotkey + slots).length()];
		BinaryCodec.putInt(b, 0, ip);
		System.arraycopy(did.getBytes(), 0, b, 4, did.length());
		BinaryCodec.putInt(b, 20, pid);
		int[] idx = { 32 };
		for (String t : texts) BinaryCodec.putString(b, idx, t);
		return b;
	}

	/** One framed command from the server, as the shell reads it. */
	public static void send(DataOutputStream out, int event, byte[] payload) throws Exception {
		out.write(new byte[8]);
		out.writeInt(payload.length);
		out.writeInt(1);
		out.writeInt(event);
		out.write(payload);
		out.flush();
	}

	@Test
	void loginAndPortListFromTheServerBuildTheStationPortAndSlotMenu() throws Exception {
		PipedOutputStream server = new PipedOutputStream();
		ClientProtocolThread thread = new ClientProtocolThread(new PipedInputStream(server, 1 << 16));
		thread.setDaemon(true);
		PrintStream out = System.out, err = System.err;
		System.setOut(new PrintStream(new ByteArrayOutputStream()));
		try {
			thread.start();
			DataOutputStream to = new DataOutputStream(server);
			send(to, 1, "host=127.0.0.1\nport=9000\nmodel=1\nportFlags=1,3,1\n".getBytes());
			send(to, 2, BinaryCodec.concat(BinaryCodec.concat(
				port(0x7f000001, "dongle-1", 1, "Station 1", "Console 1", "", ""),
				port(0x7f000001, "dongle-2", 2, "Station 1", "Console 2", "", "")),
				port(0x7f000002, "dongle-3", 1, "Station 2", "Chassis", "1", "1,2,3")));
			for (int i = 0; i < 100 && AppState.portListMenu == null; i++) Thread.sleep(100);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		assertEquals("127.0.0.1", AppState.host);
		assertEquals(9000, AppState.port);
		JMenu root = AppState.portListMenu;
		assertEquals(2, root.getItemCount());
		JMenu station1 = (JMenu) root.getItem(0);
		assertEquals("Station 1", station1.getText());
		assertEquals("Console 2", station1.getItem(1).getText());
		JMenu blade = (JMenu) ((JMenu) root.getItem(1)).getItem(0);
		assertEquals(3, blade.getItemCount());
		assertEquals("Slot 3", blade.getItem(2).getText());
		assertEquals(3, AppState.portTable[1][1][0]);
		assertEquals(3, AppState.ports.size());
	}
}
