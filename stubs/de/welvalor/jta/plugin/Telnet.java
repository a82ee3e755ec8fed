// Stand-in for the terminal library's Telnet plug-in (the library is not served): the Telnet
// option negotiation (RFC 854/855) a server needs, as a filter between Socket and the terminal.
package de.welvalor.jta.plugin;

import de.welvalor.jta.FilterPlugin;
import de.welvalor.jta.Plugin;
import de.welvalor.jta.PluginBus;
import de.welvalor.jta.PluginConfig;
import de.welvalor.jta.event.CommandListener;
import de.welvalor.jta.event.ConfigurationListener;
import de.welvalor.jta.event.LocalEchoRequest;
import de.welvalor.jta.event.OnlineStatusListener;
import de.welvalor.jta.event.SetWindowSizeListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Takes the Telnet commands out of what arrives and answers them: it agrees to send its terminal
 * type (TTYPE) and window size (NAWS), lets the server echo and suppress go-ahead, and refuses
 * the rest. Typed text goes out with IAC doubled and a lone CR as CR NUL; "Send Break"
 * (CMD0A01001) sends IAC BRK.
 */
public class Telnet extends Plugin implements FilterPlugin {
	static final int IAC = 255, DONT = 254, DO = 253, WONT = 252, WILL = 251, SB = 250, SE = 240,
			BRK = 243;
	static final int ECHO = 1, SGA = 3, TTYPE = 24, NAWS = 31;

	private FilterPlugin source;
	private String terminalType = "vt100";
	private int lines, columns;
	private final boolean[] local = new boolean[256];
	private final boolean[] remote = new boolean[256];
	/** Parse state across reads: 0 data, 1 after IAC, 2 after WILL/WONT/DO/DONT, 3 in SB, 4 IAC in SB. */
	private int state;
	private int verb;
	private final ByteArrayOutputStream sub = new ByteArrayOutputStream();

	public Telnet(PluginBus bus, final String id) {
		super(bus, id);
		bus.registerPluginListener(new ConfigurationListener() {
			@Override
			public void setConfiguration(PluginConfig config) {
				String type = config.getProperty("Terminal", id, "id");
				if (type != null)
					terminalType = type;
			}
		});
		bus.registerPluginListener(new SetWindowSizeListener() {
			@Override
			public void setWindowSize(int lines, int columns) {
				Telnet.this.lines = lines;
				Telnet.this.columns = columns;
				if (local[NAWS])
					sendWindowSize();
			}
		});
		bus.registerPluginListener(new CommandListener() {
			@Override
			public void sendCommand(String commandId, Object value) {
				if (commandId.equals("CMD0A01001"))
					send(new byte[] { (byte) IAC, (byte) BRK });
			}
		});
		bus.registerPluginListener(new OnlineStatusListener() {
			@Override
			public void online() {
			}

			@Override
			public void offline() {
				java.util.Arrays.fill(local, false);
				java.util.Arrays.fill(remote, false);
				state = 0;
			}
		});
	}

	@Override
	public void setFilterSource(FilterPlugin source) {
		this.source = source;
	}

	@Override
	public FilterPlugin getFilterSource() {
		return source;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		byte[] raw = new byte[buffer.length];
		int n = source.read(raw);
		if (n <= 0)
			return n;
		int out = 0;
		for (int i = 0; i < n; i++) {
			int b = raw[i] & 0xff;
			switch (state) {
			case 0:
				if (b == IAC)
					state = 1;
				else
					buffer[out++] = (byte) b;
				break;
			case 1:
				if (b == IAC) {
					buffer[out++] = (byte) b;
					state = 0;
				} else if (b >= WILL && b <= DONT) {
					verb = b;
					state = 2;
				} else if (b == SB) {
					sub.reset();
					state = 3;
				} else {
					state = 0;
				}
				break;
			case 2:
				negotiate(verb, b);
				state = 0;
				break;
			case 3:
				if (b == IAC)
					state = 4;
				else
					sub.write(b);
				break;
			default:
				if (b == SE) {
					subnegotiation(sub.toByteArray());
					state = 0;
				} else {
					sub.write(b);
					state = 3;
				}
			}
		}
		return out;
	}

	private void negotiate(int verb, int option) {
		switch (verb) {
		case DO:
			if (option == TTYPE || option == NAWS || option == SGA) {
				if (!local[option]) {
					local[option] = true;
					send(new byte[] { (byte) IAC, (byte) WILL, (byte) option });
				}
				if (option == NAWS)
					sendWindowSize();
			} else {
				send(new byte[] { (byte) IAC, (byte) WONT, (byte) option });
			}
			break;
		case DONT:
			if (local[option]) {
				local[option] = false;
				send(new byte[] { (byte) IAC, (byte) WONT, (byte) option });
			}
			break;
		case WILL:
			if (option == ECHO || option == SGA) {
				if (!remote[option]) {
					remote[option] = true;
					send(new byte[] { (byte) IAC, (byte) DO, (byte) option });
				}
				if (option == ECHO)
					bus.broadcast(new LocalEchoRequest(false));
			} else {
				send(new byte[] { (byte) IAC, (byte) DONT, (byte) option });
			}
			break;
		default: // WONT
			if (remote[option]) {
				remote[option] = false;
				send(new byte[] { (byte) IAC, (byte) DONT, (byte) option });
			}
			if (option == ECHO)
				bus.broadcast(new LocalEchoRequest(true));
		}
	}

	private void subnegotiation(byte[] data) {
		// TTYPE SEND: answer TTYPE IS <type>
		if (data.length >= 2 && (data[0] & 0xff) == TTYPE && data[1] == 1) {
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			answer.write(IAC);
			answer.write(SB);
			answer.write(TTYPE);
			answer.write(0);
			answer.writeBytes(terminalType.toUpperCase().getBytes(StandardCharsets.US_ASCII));
			answer.write(IAC);
			answer.write(SE);
			send(answer.toByteArray());
		}
	}

	private void sendWindowSize() {
		if (columns <= 0 || lines <= 0)
			return;
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		answer.write(IAC);
		answer.write(SB);
		answer.write(NAWS);
		for (int value : new int[] { columns >> 8, columns, lines >> 8, lines }) {
			answer.write(value & 0xff);
			if ((value & 0xff) == IAC)
				answer.write(IAC);
		}
		answer.write(IAC);
		answer.write(SE);
		send(answer.toByteArray());
	}

	private void send(byte[] bytes) {
		try {
			source.write(bytes);
		} catch (IOException e) {
			System.err.println("telnet: " + e);
		}
	}

	@Override
	public void write(byte[] buffer) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(buffer.length + 8);
		for (int i = 0; i < buffer.length; i++) {
			int b = buffer[i] & 0xff;
			out.write(b);
			if (b == IAC)
				out.write(IAC);
			else if (b == '\r' && (i + 1 == buffer.length || buffer[i + 1] != '\n'))
				out.write(0);
		}
		source.write(out.toByteArray());
	}
}
