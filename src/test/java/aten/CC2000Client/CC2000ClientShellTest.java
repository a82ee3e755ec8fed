package aten.CC2000Client;

import static org.junit.jupiter.api.Assertions.*;

import aten.BinaryCodec;
import aten.Setting.SettingsRegistry;
import aten.Setting.VSData;
import aten.utils.Data.DataConversion;
import aten.utils.Data.ErrorMsgData;
import aten.utils.Slot;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

class CC2000ClientShellTest {

	private final ByteArrayOutputStream sent = new ByteArrayOutputStream();

	private CC2000ClientShell shell(int id) {
		PrintStream out = System.out;
		System.setOut(new PrintStream(sent));
		try {
			return new CC2000ClientShell(id);
		} finally {
			System.setOut(out);
		}
	}

	@Test
	void framesCarryHeaderLengthDeviceIdAndEvent() throws Exception {
		shell(7).sendCommand(3, 14, new byte[] { 1, 2, 3 });
		byte[] f = sent.toByteArray();
		assertEquals(23, f.length);
		assertEquals(7, BinaryCodec.bytesToInt(f, 0));
		assertEquals(3, BinaryCodec.bytesToInt(f, 8));
		assertEquals(3, BinaryCodec.bytesToInt(f, 12));
		assertEquals(14, BinaryCodec.bytesToInt(f, 16));
		assertEquals(3, f[22]);
	}

	@Test
	void thumbnailIsSentAsEvent6WithSizeNodeIdAndPixels() throws Exception {
		Slot slot = new Slot();
		slot.bytes[0] = 'n';
		slot.value = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		shell(1).sendWallRequest(2, 4, 3, slot);
		byte[] f = sent.toByteArray();
		assertEquals(6, BinaryCodec.bytesToInt(f, 16));
		// sizes under 8 fall back to 256 x 192
		assertEquals(256, BinaryCodec.bytesToInt(f, 20));
		assertEquals(192, BinaryCodec.bytesToInt(f, 24));
		assertEquals('n', f[28]);
		assertEquals(20 + 24 + 256 * 192 * 4, f.length);
	}

	@Test
	void windowStateFromTheServerPlacesTheFrameAtSignedCoordinates() {
		CC2000ClientShell shell = shell(1);
		JFrame frame = new JFrame();
		frame.setSize(100, 80);
		// 0xFFF6 is -10
		shell.applyState(frame, 2, true, new byte[] { (byte) 0xff, (byte) 0xf6, 0, 40 });
		assertTrue(frame.isVisible());
		assertEquals(-10, frame.getX());
		assertArrayEquals(new byte[] { (byte) 0xff, (byte) 0xf6, 0, 40 }, shell.getWindowPoint(frame));
		shell.applyState(frame, 2, false, null);
		assertFalse(frame.isVisible());
	}

	@Test
	void errorsAndLogTextGoToTheServerAsEvents19And14() throws Exception {
		CC2000ClientHandler handler = CC2000ClientHandler.getInstance();
		handler.setConnection(shell(4));
		SettingsRegistry.videoSettings = new VSData();
		handler.setValueWithText(4, 5, "Lost connection.");
		byte[] f = sent.toByteArray();
		int at = 0;
		while (BinaryCodec.bytesToInt(f, at + 16) != 19)
			at += 20 + BinaryCodec.bytesToInt(f, at + 8);
		ErrorMsgData error = (ErrorMsgData) DataConversion.getObject(f, at + 20, BinaryCodec.bytesToInt(f, at + 8));
		assertEquals(5, error.nCode);
		assertEquals("Lost connection.", error.msg);

		sent.reset();
		handler.debugLog(4, "port opened");
		f = sent.toByteArray();
		assertEquals(14, BinaryCodec.bytesToInt(f, 16));
		assertEquals("Debug-- ID=4: port opened", BinaryCodec.readString(f, new int[] { 20 }, "UTF8"));
	}

	@Test
	void errorOutputGoesToTheServerAfterAThreadThatWroteItEnded() throws Exception {
		CC2000ClientHandler.getInstance().setConnection(shell(4));
		PrintStream err = System.err;
		CC2000ClientHandler.installErrorRedirect();
		try {
			Thread writer = new Thread(() -> System.err.println("first"));
			writer.start();
			writer.join();
			Thread.sleep(3000);
			System.err.println("second");
			for (int i = 0; i < 50 && !sent.toString().contains("second"); i++)
				Thread.sleep(100);
			assertTrue(sent.toString().contains("Debug-- ID=4: second"));
		} finally {
			System.setErr(err);
		}
	}
}
