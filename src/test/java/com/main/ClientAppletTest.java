package com.main;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The README's applet run: alvodor.ClientApplet in the applet host, a fresh program from a jar
 * made for the RFB-variant device, logs in to that device's stand-in with its host, port, user
 * and pass parameters and shows the device's picture.
 */
class ClientAppletTest {

	static final int COLOR = 0x3366cc;
	@TempDir
	static File dir;

	@Test
	@Timeout(60)
	void theAppletLogsInWithItsParametersAndShowsTheDevicePicture() throws Exception {
		System.setProperty("java.util.prefs.userRoot", dir.getPath());
		System.setOut(new PrintStream(KnViewerTest.deviceLog, true));
		BufferedImage picture = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = picture.getGraphics();
		g.setColor(new java.awt.Color(COLOR));
		g.fillRect(0, 0, 320, 240);
		File png = new File(dir, "screen.png");
		ImageIO.write(picture, "png", png);
		int port;
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		Thread device = new Thread(() -> {
			try {
				devices.RfbDevice.main(new String[] { png.getPath(), "" + port, "administrator", "secret" });
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		});
		device.setDaemon(true);
		device.start();
		for (int i = 0; i < 100 && !KnViewerTest.deviceLog.toString().contains("listening on"); i++)
			Thread.sleep(50);

		ClassLoader loader = KnViewerTest.loaderOf(KnViewerTest.jarFor("203"));
		loader.loadClass("standin.AppletHost").getMethod("start", String[].class).invoke(null, (Object) new String[] {
				"alvodor.ClientApplet", "host=127.0.0.1", "port=" + port, "user=administrator", "pass=secret" });
		JFrame viewer = KnViewerTest.viewerOf(loader);
		assertNotNull(viewer);
		assertTrue(KnViewerTest.deviceLog.toString().contains("login of administrator accepted"));
		BufferedImage shown = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 100 && !near(shown.getRGB(160, 120)); i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> viewer.getContentPane().paintAll(shown.getGraphics()));
		}
		assertTrue(near(shown.getRGB(160, 120)), Integer.toHexString(shown.getRGB(160, 120)));
	}

	/** The device's colour within its codec's rounding. */
	static boolean near(int rgb) {
		for (int shift = 0; shift < 24; shift += 8)
			if (Math.abs((rgb >> shift & 0xff) - (COLOR >> shift & 0xff)) > 2)
				return false;
		return true;
	}
}
