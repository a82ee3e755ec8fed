package de.welvalor.jta.plugin;

import static org.junit.jupiter.api.Assertions.*;

import de.welvalor.jta.Common;
import de.welvalor.jta.event.CommandRequest;
import de.welvalor.jta.event.ConfigurationRequest;
import de.welvalor.jta.event.SocketRequest;
import de.welvalor.jta.PluginConfig;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** SSH2 against the SSH server on 127.0.0.1:22 and the test user that .ci/run sets up. */
class SSH2Test {

	private static Properties login() {
		Properties options = new Properties();
		options.put("SSH.user", "termuser");
		options.put("SSH.password", "termpass");
		options.put("JSch.StrictHostKeyChecking", "no");
		return options;
	}

	@Test
	void typedCommandRunsAndItsOutputShowsInTheTerminal() throws Exception {
		Properties options = login();
		options.put("plugins", "SSH2,Terminal");
		Common bus = new Common(options);
		bus.broadcast(new SocketRequest("127.0.0.1", 22));

		JPanel visual = (JPanel) bus.getComponents().get("Terminal");
		JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			frame.add(visual);
			frame.pack();
			frame.setVisible(true);
		});
		Component screen = visual.getComponent(0);
		waitFor(bus, ":~$");
		for (char c : "echo hello-$((6*7))".toCharArray())
			SwingUtilities.invokeAndWait(() -> screen.dispatchEvent(
					new KeyEvent(screen, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c)));
		SwingUtilities.invokeAndWait(() -> screen.dispatchEvent(
				new KeyEvent(screen, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n')));

		String shown = waitFor(bus, "\nhello-42");
		bus.broadcast(new SocketRequest());
		frame.dispose();
		assertTrue(shown.contains("echo hello-$((6*7))\nhello-42"), shown);
	}

	/** The terminal's whole text (copied with "Copy All") once it holds the text, or after 20 s. */
	static String waitFor(Common bus, String text) throws Exception {
		String shown = "";
		for (int i = 0; i < 100 && !shown.contains(text); i++) {
			Thread.sleep(200);
			bus.broadcast(new CommandRequest("CMD0A01003", null));
			shown = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		}
		return shown;
	}

	@Test
	void connectsThroughHttpSocks5AndRelayStringProxies() throws Exception {
		for (String kind : new String[] { "HTTP", "SOCKS5", RELAY }) {
			List<String> targets = new CopyOnWriteArrayList<>();
			try (ServerSocket proxy = new ServerSocket(0)) {
				Thread server = new Thread(() -> relay(proxy, kind, targets));
				server.setDaemon(true);
				server.start();

				Common bus = new Common(new Properties());
				SSH2 ssh = new SSH2(bus, null);
				Properties options = login();
				if (kind == RELAY) { // the management server's relay: the string, then the SSH data
					options.put("Socket.proxytype", "1");
					options.put("Socket.proxyString", RELAY);
				}
				bus.broadcast(new ConfigurationRequest(new PluginConfig(options)));
				if (kind.equals("HTTP"))
					ssh.setProxyHttp("127.0.0.1", proxy.getLocalPort());
				else if (kind.equals("SOCKS5"))
					ssh.setProxySOCKS5("127.0.0.1", proxy.getLocalPort());
				bus.broadcast(new SocketRequest("127.0.0.1", kind == RELAY ? proxy.getLocalPort() : 22));

				ssh.write("echo via-$((40+2))\r".getBytes(StandardCharsets.US_ASCII));
				StringBuilder seen = new StringBuilder();
				byte[] buffer = new byte[1024];
				while (seen.indexOf("via-42\r\n") < 0) {
					int n = ssh.read(buffer);
					assertTrue(n >= 0, seen.toString());
					seen.append(new String(buffer, 0, n, StandardCharsets.US_ASCII));
				}
				ssh.disconnect();
			}
			assertEquals(List.of(kind == RELAY ? RELAY : "127.0.0.1:22"), targets, kind);
		}
	}

	private static final String RELAY = "DIP=127.0.0.1;";

	/**
	 * A one-connection HTTP CONNECT or SOCKS5 proxy that notes the target it was asked for, or a
	 * relay that notes the relay string it got first and goes on to 127.0.0.1:22.
	 */
	private static void relay(ServerSocket proxy, String kind, List<String> targets) {
		try (Socket client = proxy.accept()) {
			DataInputStream in = new DataInputStream(client.getInputStream());
			OutputStream out = client.getOutputStream();
			String host = "127.0.0.1";
			int port = 22;
			if (kind == RELAY) {
				byte[] string = new byte[RELAY.length()];
				in.readFully(string);
				targets.add(new String(string, StandardCharsets.US_ASCII));
			} else if (kind.equals("HTTP")) {
				StringBuilder request = new StringBuilder();
				while (request.indexOf("\r\n\r\n") < 0)
					request.append((char) in.read());
				String[] target = request.toString().split(" ")[1].split(":");
				host = target[0];
				port = Integer.parseInt(target[1]);
				out.write("HTTP/1.0 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			} else {
				in.readByte();
				in.readFully(new byte[in.readUnsignedByte()]);
				out.write(new byte[] { 5, 0 });
				byte[] head = new byte[4];
				in.readFully(head);
				byte[] address = new byte[head[3] == 3 ? in.readUnsignedByte() : 4];
				in.readFully(address);
				host = head[3] == 3 ? new String(address, StandardCharsets.US_ASCII)
						: (address[0] & 0xff) + "." + (address[1] & 0xff) + "." + (address[2] & 0xff) + "." + (address[3] & 0xff);
				port = in.readUnsignedShort();
				out.write(new byte[] { 5, 0, 0, 1, 0, 0, 0, 0, 0, 0 });
			}
			if (kind != RELAY)
				targets.add(host + ":" + port);
			try (Socket server = new Socket(host, port)) {
				Thread up = new Thread(() -> pipe(in, server));
				up.setDaemon(true);
				up.start();
				server.getInputStream().transferTo(out);
			}
		} catch (Exception e) {
		}
	}

	private static void pipe(InputStream in, Socket server) {
		try {
			in.transferTo(server.getOutputStream());
		} catch (Exception e) {
		}
	}
}
