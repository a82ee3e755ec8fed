package com.main;

import static org.junit.jupiter.api.Assertions.*;

import aten.BinaryCodec;
import aten.CC2000Client.ClientProtocolThread;
import aten.CC2000Client.PortMenuBuilder;

import com.obterel.javaclient.ViewerFrame;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;

import javax.imageio.ImageIO;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

/** The shell opens a console port against the knproduct device stand-in. */
class ViewerSessionTest {

	private DataOutputStream toShell;
	private DataInputStream fromShell;

	private void send(int event, byte[] payload) throws Exception {
		toShell.write(new byte[8]);
		toShell.writeInt(payload.length);
		toShell.writeInt(1);
		toShell.writeInt(event);
		toShell.write(payload);
		toShell.flush();
	}

	/** Reads frames until one with the event comes; returns its payload. */
	private byte[] await(int event) throws Exception {
		while (true) {
			fromShell.readFully(new byte[8]);
			byte[] payload = new byte[fromShell.readInt()];
			fromShell.readInt();
			int e = fromShell.readInt();
			fromShell.readFully(payload);
			if (e == event) return payload;
		}
	}

	private static byte[] port(String did, int pid, String name) {
		String[] texts = { "Station", name, "module", "", "" };
		byte[] b = new byte[32 + 10 + ("Station" + name + "module").length()];
		BinaryCodec.putInt(b, 0, 0x7f000001);
		System.arraycopy(did.getBytes(), 0, b, 4, did.length());
		BinaryCodec.putInt(b, 20, pid);
		int[] idx = { 32 };
		for (String t : texts) BinaryCodec.putString(b, idx, t);
		return b;
	}

	/** The device sends 15-bit colours, so red arrives as 0xF80000. */
	private static boolean isRed(int rgb) {
		return ((rgb >> 16) & 0xff) >= 0xf0 && (rgb & 0xffff) == 0;
	}

	@Test
	void consolePortShowsTheDeviceImageSendsThumbnailsAndSwitchesInPlace() throws Exception {
		File image = File.createTempFile("screen", ".png");
		BufferedImage screen = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = screen.getGraphics();
		g.setColor(Color.red);
		g.fillRect(0, 0, 64, 48);
		ImageIO.write(screen, "png", image);
		ServerSocket free = new ServerSocket(0);
		int devicePort = free.getLocalPort();
		free.close();
		Thread device = new Thread(() -> {
			try {
				devices.KnDevice.main(new String[] { "" + devicePort, "administrator", "password", image.getPath(),
					File.createTempFile("sectors", ".bin").getPath() });
			} catch (Exception e) {
			}
		});
		device.setDaemon(true);
		device.start();
		Thread.sleep(500);

		PipedOutputStream server = new PipedOutputStream();
		ClientProtocolThread shell = new ClientProtocolThread(new PipedInputStream(server, 1 << 16));
		shell.setDaemon(true);
		toShell = new DataOutputStream(server);
		PipedInputStream frames = new PipedInputStream(1 << 20);
		fromShell = new DataInputStream(frames);
		PrintStream out = System.out;
		System.setOut(new PrintStream(new PipedOutputStream(frames)));
		try {
			shell.start();
			send(1, ("host=127.0.0.1\nserverIp=127.0.0.1\nport=" + devicePort + "\nusername=administrator\n"
				+ "connectionId=70617373776f7264\nsessionHex=646f6e676c652d310000000000000000\nmodel=1\n"
				+ "portAccess=1\nportFlags=1,1\ndeviceInfo.strModuleName=module\ndeviceInfo.strOpts=,,\n").getBytes());
			send(2, BinaryCodec.concat(port("dongle-1", 1, "Console 1"), port("dongle-2", 2, "Console 2")));
			send(3, BinaryCodec.concat(BinaryCodec.concat("dongle-1".getBytes(), new byte[8]),
				new byte[] { 0, 0, 0, 1, 0, 0, 0, 0 }));
			await(23);
			for (int i = 0; i < 100; i++) {
				BufferedImage shown = ViewerFrame.instance == null ? null : ViewerFrame.instance.getScreenBuffer().getBackImage();
				if (shown != null && isRed(shown.getRGB(10, 10))) break;
				Thread.sleep(100);
			}
			assertTrue(isRed(ViewerFrame.instance.getScreenBuffer().getBackImage().getRGB(10, 10)));

			send(5, BinaryCodec.concat(BinaryCodec.intToBytes(160), BinaryCodec.intToBytes(120)));
			byte[] thumb = await(6);
			assertEquals(160, BinaryCodec.bytesToInt(thumb, 0));
			assertEquals(120, BinaryCodec.bytesToInt(thumb, 4));
			assertTrue(isRed(BinaryCodec.bytesToInt(thumb, 24 + 4 * (60 * 160 + 80))));

			ViewerFrame viewer = ViewerFrame.instance;
			JMenu station = (JMenu) aten.AppState.portListMenu.getItem(0);
			JMenuItem second = station.getItem(1);
			PortMenuBuilder.instance.actionPerformed(new java.awt.event.ActionEvent(second, 0, ""));
			byte[] opened = await(8);
			assertEquals("dongle-2", new String(opened, 0, 8));
			assertSame(viewer, ViewerFrame.instance);
		} finally {
			System.setOut(out);
		}
	}
}
