package de.welvalor.jta;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Terminal ports as unnamed.TerminalViewer opens them, against the SSH and Telnet servers on
 * 127.0.0.1 and the test user that .ci/run sets up.
 */
class ViewerTest implements ViewerCallback {
	private final List<String> events = new CopyOnWriteArrayList<>();
	private Viewer viewer;

	@Override
	public void invoke(int index) {
		events.add("invoke " + index);
	}

	@Override
	public void macroRecord(byte[] bytes) {
		events.add("macro " + new String(bytes));
	}

	@Override
	public void setStatus(int type, int status) {
		events.add("status " + type + " " + status);
	}

	@Override
	public void startAgent(String host, int[] options) {
	}

	private Component open(String protocol, int port) throws Exception {
		Properties properties = new Properties();
		properties.put("Socket.host", "127.0.0.1");
		properties.put("Socket.port", String.valueOf(port));
		properties.put("Socket.protocol", protocol);
		properties.put("Socket.user", "termuser");
		properties.put("Socket.password", "termpass");
		properties.put("JSch.StrictHostKeyChecking", "no");
		properties.put("Applet.detach.menuBar", "false");
		viewer = new Viewer();
		viewer.initialize(this, properties);
		viewer.start();
		for (int i = 0; i < 100 && !events.contains("invoke " + CONNECT_ONLINE); i++)
			Thread.sleep(100);
		assertEquals(List.of("invoke " + FRAME_START, "invoke " + CONNECT_ONLINE), events.subList(0, 2));
		waitFor(":~$");
		return find(viewer.getRootFrame().getContentPane());
	}

	private static Component find(Container container) {
		for (Component child : container.getComponents()) {
			if (child.isFocusable() && !(child instanceof JScrollBar) && !(child instanceof Container && ((Container) child).getComponentCount() > 0))
				return child;
			if (child instanceof Container) {
				Component found = find((Container) child);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** The terminal's whole text ("Copy All") once it holds the text, or after 20 s. */
	private String waitFor(String text) throws Exception {
		String shown = "";
		for (int i = 0; i < 100 && !shown.contains(text); i++) {
			Thread.sleep(200);
			viewer.sendCommand("Copy All", null);
			shown = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		}
		return shown;
	}

	private static void type(Component screen, String text) throws Exception {
		for (char c : text.toCharArray())
			SwingUtilities.invokeAndWait(() -> screen.dispatchEvent(c == '\n'
					? new KeyEvent(screen, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, c)
					: new KeyEvent(screen, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c)));
	}

	@AfterEach
	void close() {
		if (viewer != null)
			viewer.stop();
	}

	@Test
	void sshSessionRunsTypedCommand() throws Exception {
		type(open("SSH", 22), "echo hello-$((6*7))\n");
		assertTrue(waitFor("\nhello-42").contains("echo hello-$((6*7))\nhello-42"));
		assertTrue(events.contains("macro e"), events.toString());
	}

	@Test
	void telnetLogsInAndRunsTypedCommand() throws Exception {
		type(open("Telnet", 23), "echo hello-$((6*7)); tput cols\n");
		assertTrue(waitFor("\nhello-42").contains("echo hello-$((6*7)); tput cols\nhello-42\n80"));
	}

	@Test
	void pastedTextRunsAndCopyTakesTheSelection() throws Exception {
		Component screen = open("SSH", 22);
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		clipboard.setContents(new StringSelection("echo pasted-$((1+1))\n"), null);
		viewer.sendCommand("Paste", null);
		String all = waitFor("\npasted-2");
		assertTrue(all.contains("\npasted-2"), all);

		// drag over the whole first line, then Copy
		SwingUtilities.invokeAndWait(() -> {
			screen.dispatchEvent(new MouseEvent(screen, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 0, 2, 1, false, MouseEvent.BUTTON1));
			screen.dispatchEvent(new MouseEvent(screen, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, screen.getWidth() - 1, 2, 0, false));
		});
		viewer.sendCommand("Copy", null);
		assertEquals(all.split("\n")[0], clipboard.getData(DataFlavor.stringFlavor));

		viewer.sendCommand("Broadcast on", null);
		viewer.sendCommand("Broadcast off", null);
		assertTrue(events.containsAll(List.of("status " + STATUS_TYPE_BROADCAST + " " + STATUS_BROADCAST_ON,
				"status " + STATUS_TYPE_BROADCAST + " " + STATUS_BROADCAST_OFF)), events.toString());
	}

	@Test
	void changedFontShowsInTheTerminal() throws Exception {
		Component screen = open("SSH", 22);
		Properties settings = new Properties();
		settings.put("Terminal.font", "Monospaced");
		settings.put("Terminal.fontStyle", "bold");
		settings.put("Terminal.fontSize", "28");
		viewer.changeParameters(settings);
		// the same window holds fewer columns of the larger font, and the server is told so
		type(screen, "echo cols=$(tput cols)\n");
		String shown = waitFor("\ncols=");
		int columns = Integer.parseInt(shown.substring(shown.indexOf("\ncols=") + 6).split("\\s")[0]);
		assertTrue(columns < 80, shown);
	}
}
