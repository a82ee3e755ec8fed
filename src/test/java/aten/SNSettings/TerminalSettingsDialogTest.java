package aten.SNSettings;

import static org.junit.jupiter.api.Assertions.*;

import aten.AppState;
import aten.CC2000Client.CC2000ClientHandler;
import aten.Setting.SettingsRegistry;
import aten.Setting.VSData;
import de.welvalor.jta.Viewer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The terminal settings dialog applied to an open terminal (an SSH port to 127.0.0.1, as .ci/run sets up). */
class TerminalSettingsDialogTest {

	@Test
	void okAppliesChangedFontAndColourToTheTerminal() throws Exception {
		Properties properties = new Properties();
		properties.put("Socket.host", "127.0.0.1");
		properties.put("Socket.port", "22");
		properties.put("Socket.user", "termuser");
		properties.put("Socket.password", "termpass");
		properties.put("JSch.StrictHostKeyChecking", "no");
		Viewer viewer = new Viewer();
		CC2000ClientHandler.viewer = viewer;
		SettingsRegistry.videoSettings = new VSData();
		viewer.initialize(properties);
		viewer.start();
		for (int i = 0; i < 100 && (viewer.getRootFrame() == null || !viewer.getRootFrame().isShowing()); i++)
			Thread.sleep(100);
		AppState.mainComponent = viewer.getRootFrame().getContentPane();
		Component screen = find(viewer.getRootFrame().getContentPane());

		TerminalSettingsDialog settings = TerminalSettingsDialog.getInstance();
		SwingUtilities.invokeLater(() -> settings.showDialog(true));
		JDialog dialog = null;
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(100);
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing())
					dialog = (JDialog) window;
		}
		JDialog shown = dialog;
		SwingUtilities.invokeAndWait(() -> {
			settings.setFontSettings("Monospaced", "bold", "30");
			settings.setCurrentColor(new Color(0x00ff00)); // Foreground is the selected colour
			settings.settings.setProperty("Terminal.background", "#000080");
			click(shown, "OK");
		});
		assertEquals("30", SettingsRegistry.videoSettings.teminalProps.getProperty("Terminal.fontSize"));
		assertEquals("#00ff00", SettingsRegistry.videoSettings.teminalProps.getProperty("Terminal.foreground"));

		BufferedImage image = new BufferedImage(screen.getWidth(), screen.getHeight(), BufferedImage.TYPE_INT_RGB);
		boolean green = false;
		for (int i = 0; i < 100 && !green; i++) { // until the login text is there
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> screen.paint(image.getGraphics()));
			for (int y = 0; y < image.getHeight() && !green; y++)
				for (int x = 0; x < image.getWidth() && !green; x++)
					green = image.getRGB(x, y) == new Color(0x00ff00).getRGB();
		}
		viewer.stop();
		assertEquals(new Color(0x000080).getRGB(), image.getRGB(image.getWidth() - 1, image.getHeight() - 1));
		assertTrue(green, "text in the new foreground colour");
	}

	private static Component find(Container container) {
		for (Component child : container.getComponents()) {
			if (child.isFocusable() && !(child instanceof JScrollBar) && ((Container) child).getComponentCount() == 0)
				return child;
			if (child instanceof Container) {
				Component found = find((Container) child);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static boolean click(Container container, String text) {
		for (Component child : container.getComponents()) {
			if (child instanceof JButton && text.equals(((JButton) child).getText())) {
				((JButton) child).doClick();
				return true;
			}
			if (child instanceof Container && click((Container) child, text))
				return true;
		}
		return false;
	}
}
