package com.obterel.javaclient;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Virtual Media dialog opened from the viewer's toolbar, against the RFB-variant device
 * stand-in: an ISO chosen, mounted and read by the device, then unmounted from the toolbar.
 */
class VirtualMediaDialogTest {

	@TempDir
	File dir;

	static <T> T waitFor(Callable<T> found) throws Exception {
		for (int i = 0; i < 200; i++) {
			T t = found.call();
			if (t != null && !Boolean.FALSE.equals(t))
				return t;
			Thread.sleep(50);
		}
		return fail("timed out");
	}

	static <T> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())))
				return type.cast(child);
			T t = child instanceof Container ? find((Container) child, type, text) : null;
			if (t != null)
				return t;
		}
		return null;
	}

	static <T> T showing(Class<T> type) {
		for (Window w : Window.getWindows())
			if (w.isShowing() && (type.isInstance(w) || find(w, type, null) != null))
				return type.isInstance(w) ? type.cast(w) : find(w, type, null);
		return null;
	}

	@Test
	void isoChosenInTheDialogIsReadByTheDeviceAndUnmountedFromTheToolbar() throws Exception {
		int port;
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		File picture = new File(dir, "screen.png");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture);
		File sectors = new File(dir, "sectors.bin");
		String key = Base64.getEncoder().encodeToString("launcher-key".getBytes());
		Thread device = new Thread(() -> {
			try {
				devices.RfbDevice.main(new String[] {picture.getPath(), "" + port, "administrator", "secret", key,
						sectors.getPath()});
			} catch (Exception ex) {
			}
		});
		device.setDaemon(true);
		device.start();
		Thread.sleep(500);

		// the viewer as Main starts a launcher login from a jar made for this device
		ViewerFrame viewer = ViewerToolbarJobsTest.launcherLogin(dir, port, key);
		waitFor(() -> viewer.getDisplayInfo() != null);

		byte[] iso = new byte[100 * 2048];
		new Random(3).nextBytes(iso);
		File isoFile = new File(dir, "disc.iso");
		Files.write(isoFile.toPath(), iso);
		SwingUtilities.invokeLater(() -> viewer.getToolbar().findButtonByCommand("VMEDIA").doClick());
		LoginPanel dialog = waitFor(() -> showing(LoginPanel.class));
		SwingUtilities.invokeLater(() -> dialog.actionPerformed(new ActionEvent(dialog, 0, "ISO")));
		JFileChooser chooser = waitFor(() -> showing(JFileChooser.class));
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(isoFile);
			chooser.approveSelection();
		});
		JTable table = find(dialog, JTable.class, null);
		waitFor(() -> table.getRowCount() == 1);
		assertEquals(isoFile.getPath(), table.getValueAt(0, 2));
		SwingUtilities.invokeAndWait(() -> find(dialog, AbstractButton.class, "Mount").doClick());
		assertFalse(dialog.isShowing());

		waitFor(() -> sectors.length() == 64 * 2048);
		assertArrayEquals(Arrays.copyOf(iso, 64 * 2048), Files.readAllBytes(sectors.toPath()));
		// the device reports the medium mounted: the same toolbar command now unmounts it
		waitFor(() -> viewer.getDisplayInfo().kind == 1);
		SwingUtilities.invokeAndWait(() -> viewer.getToolbar().findButtonByCommand("VMEDIA").doClick());
		waitFor(() -> viewer.getDisplayInfo().kind == 0);
	}
}
