package com.main;

import static org.junit.jupiter.api.Assertions.*;

import aten.BinaryCodec;
import aten.utils.Data.ChangePortUIData;
import aten.utils.Data.DataConversion;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The shell as its management server drives it (framed commands on its input, frames back on its
 * output), run from a jar whose manifest names the product and its logo, against the knproduct
 * device stand-in: a console port opens and shows the device's image, and the port menu, the
 * toolbar, the mode keys, thumbnails and window state reach the server and the device.
 */
class ViewerSessionTest {

	private DataOutputStream toShell;
	private DataInputStream fromShell;
	private final ByteArrayOutputStream log = new ByteArrayOutputStream();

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

	private static byte[] port(String did, int pid, String name, String hotkey, String slots) {
		String[] texts = { "Station", name, "module", hotkey, slots };
		byte[] b = new byte[32 + 10 + ("Station" + name + "module" + hotkey + slots).length()];
		BinaryCodec.putInt(b, 0, 0x7f000001);
		System.arraycopy(did.getBytes(), 0, b, 4, did.length());
		BinaryCodec.putInt(b, 20, pid);
		int[] idx = { 32 };
		for (String t : texts) BinaryCodec.putString(b, idx, t);
		return b;
	}

	/** Presses and releases the toolbar button with this command, as a mouse click does. */
	private static void click(Container toolbar, String command) throws Exception {
		Component b = KnViewerTest.find(toolbar, JComponent.class, c -> {
			try {
				return command.equals(c.getClass().getMethod("getActionCommand").invoke(c));
			} catch (Exception e) {
				return false;
			}
		});
		SwingUtilities.invokeAndWait(() -> {
			b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_PRESSED, 0, 0, 4, 4, 1, false, MouseEvent.BUTTON1));
			b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_RELEASED, 0, 0, 4, 4, 1, false, MouseEvent.BUTTON1));
		});
	}

	private static void type(JFrame viewer, int key) throws Exception {
		SwingUtilities.invokeAndWait(() -> viewer.dispatchEvent(new KeyEvent(viewer, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED)));
	}

	private boolean logged(String text) throws Exception {
		for (int i = 0; i < 50 && !log.toString().contains(text); i++) Thread.sleep(100);
		return log.toString().contains(text);
	}

	@Test
	void consolePortFromTheServerShowsTheDeviceAndAnswersThroughItsMenusToolbarAndKeys() throws Exception {
		KnViewerTest.buildJar();
		int devicePort = KnViewerTest.startDevice();
		// a class loader of its own over the jar, as a fresh program that reads its manifest
		ClassLoader loader = new URLClassLoader(new URL[] { KnViewerTest.jar.toURI().toURL() }, getClass().getClassLoader()) {
			protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				Class<?> c = findLoadedClass(name);
				if (c != null) return c;
				try {
					return findClass(name);
				} catch (ClassNotFoundException e) {
					return super.loadClass(name, resolve);
				}
			}
		};
		PipedOutputStream server = new PipedOutputStream();
		Thread shell = (Thread) loader.loadClass("aten.CC2000Client.ClientProtocolThread").getConstructor(InputStream.class)
			.newInstance(new PipedInputStream(server, 1 << 16));
		shell.setDaemon(true);
		toShell = new DataOutputStream(server);
		// a socket rather than a pipe: the shell writes from threads that come and go
		ServerSocket frames = new ServerSocket(0);
		Socket frameOut = new Socket("127.0.0.1", frames.getLocalPort());
		fromShell = new DataInputStream(frames.accept().getInputStream());
		PrintStream out = System.out, err = System.err;
		// the shell takes standard output for its frames and moves stray prints (the device's log) to standard error
		System.setErr(new PrintStream(log, true));
		System.setOut(new PrintStream(frameOut.getOutputStream()));
		try {
			shell.start();
			send(1, ("host=127.0.0.1\nserverIp=127.0.0.1\nport=" + devicePort + "\nusername=admin\n"
				+ "connectionId=736563726574\nsessionHex=646f6e676c652d310000000000000000\nmodel=1\n"
				+ "portAccess=1\nportFlags=1,1,1\ndeviceInfo.strModuleName=module\ndeviceInfo.strOpts=,,2\n").getBytes());
			send(2, BinaryCodec.concat(BinaryCodec.concat(port("dongle-1", 1, "Console 1", "", ""),
				port("dongle-2", 2, "Console 2", "", "")), port("dongle-3", 3, "Blade chassis", "1", "1,2")));
			ChangePortUIData modeKeys = new ChangePortUIData();
			modeKeys.nFlags = 1;
			send(3, BinaryCodec.concat(BinaryCodec.concat("dongle-1".getBytes(), new byte[8]),
				BinaryCodec.concat(new byte[] { 0, 0, 0, 1, 0, 0, 0, 0 }, BinaryCodec.concat(new byte[14], DataConversion.getBytes(modeKeys)))));
			await(5);
			JFrame viewer = (JFrame) loader.loadClass("com.obterel.javaclient.ViewerFrame").getField("instance").get(null);

			// the thumbnail first: its port packet makes the device send its picture again
			send(5, BinaryCodec.concat(BinaryCodec.intToBytes(160), BinaryCodec.intToBytes(120)));
			byte[] thumb = await(6);
			assertEquals(160, BinaryCodec.bytesToInt(thumb, 0));
			assertEquals(0xf80000, BinaryCodec.bytesToInt(thumb, 24 + 4 * (60 * 160 + 20)) & 0xffffff);
			assertEquals(0x0000f8, BinaryCodec.bytesToInt(thumb, 24 + 4 * (60 * 160 + 140)) & 0xffffff);
			send(4, new byte[] { 1, 0, 30, 0, 40 });
			await(2);
			assertEquals(new java.awt.Point(30, 40), viewer.getLocation());
			BufferedImage shot = KnViewerTest.waitForImage(viewer);
			assertEquals(0xf80000, shot.getRGB(40, 120) & 0xffffff);
			assertEquals(0x0000f8, shot.getRGB(280, 120) & 0xffffff);

			type(viewer, KeyEvent.VK_P);
			await(26);
			type(viewer, KeyEvent.VK_X);
			await(27);

			JMenu station = (JMenu) ((JMenu) loader.loadClass("aten.AppState").getField("portListMenu").get(null)).getItem(0);
			SwingUtilities.invokeLater(() -> station.getItem(1).doClick());
			assertEquals("dongle-2", new String(await(8), 0, 8));
			assertTrue(logged("port switch"));
			assertSame(viewer, loader.loadClass("com.obterel.javaclient.ViewerFrame").getField("instance").get(null));
			SwingUtilities.invokeLater(() -> ((JMenu) station.getItem(2)).getItem(1).doClick());
			assertEquals("dongle-3", new String(await(8), 0, 8));
			await(25);
			assertTrue(logged("key pressed 2"));

			Container toolbar = (Container) loader.loadClass("aten.AppState").getField("toolPanel").get(null);
			click(toolbar, "autoScan");
			await(9);
			click(toolbar, "arrMode");
			await(11);
			click(toolbar, "rTV");
			await(15);
			click(toolbar, "MessageCenter");
			await(13);
			SwingUtilities.invokeAndWait(() -> toolbar.setVisible(true)); // as the pointer at the top edge shows it
			click(toolbar, "ChgPwr");
			JMenuItem off = null;
			for (int i = 0; i < 50 && off == null; i++, Thread.sleep(100))
				for (java.awt.Window w : java.awt.Window.getWindows())
					if (off == null) off = KnViewerTest.find(w, JMenuItem.class, m -> "Off".equals(m.getText()) && m.isShowing());
			SwingUtilities.invokeLater(off::doClick);
			assertArrayEquals(new byte[] { 0 }, await(29));

			send(4, new byte[5]);
			for (int i = 0; i < 50 && viewer.isVisible(); i++) Thread.sleep(100);
			assertFalse(viewer.isVisible());
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
	}
}
