// Stand-in for the terminal library's Terminal plug-in (the library is not served): a character
// terminal at the end of the filter chain that shows what arrives (a VT100 subset) and sends what
// is typed. Handles the commands of de.welvalor.jta.Viewer (CMD0A01002..10, 12), raises CALL0A01001
// (typed bytes, for macro recording) and CALL0A01002 (broadcast state), and reads the options
// that aten.SNSettings.TerminalSettingsDialog and unnamed.TerminalViewer set.
package de.welvalor.jta.plugin;

import de.welvalor.jta.FilterPlugin;
import de.welvalor.jta.Plugin;
import de.welvalor.jta.PluginBus;
import de.welvalor.jta.PluginConfig;
import de.welvalor.jta.VisualTransferPlugin;
import de.welvalor.jta.event.CallbackRequest;
import de.welvalor.jta.event.CommandListener;
import de.welvalor.jta.event.ConfigurationListener;
import de.welvalor.jta.event.FocusStatus;
import de.welvalor.jta.event.LocalEchoListener;
import de.welvalor.jta.event.OnlineStatusListener;
import de.welvalor.jta.event.ReturnFocusListener;
import de.welvalor.jta.event.SetWindowSizeRequest;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

public class Terminal extends Plugin implements FilterPlugin, VisualTransferPlugin {
	private static final Color[] ANSI = { Color.black, new Color(0xcd0000), new Color(0x00cd00),
			new Color(0xcdcd00), new Color(0x4040ff), new Color(0xcd00cd), new Color(0x00cdcd),
			new Color(0xe5e5e5) };

	/** One line: characters and attributes (fg+1 | (bg+1) << 4 | bold 256 | reverse 512). */
	private static final class Line {
		char[] text;
		int[] attr;

		Line(int width) {
			text = new char[width];
			attr = new int[width];
			Arrays.fill(text, ' ');
		}

		void fit(int width) {
			if (text.length < width) {
				int old = text.length;
				text = Arrays.copyOf(text, width);
				attr = Arrays.copyOf(attr, width);
				Arrays.fill(text, old, width, ' ');
			}
		}

		String string(int from, int to) {
			return new String(text, from, Math.max(0, Math.min(to, text.length) - from));
		}
	}

	private FilterPlugin source;
	private final Screen screen = new Screen();
	private final JScrollBar scrollBar = new JScrollBar(JScrollBar.VERTICAL);
	private final JPanel visual = new JPanel(new BorderLayout());

	/** History lines, then the screen's rows lines. Guarded by this. */
	private final List<Line> lines = new ArrayList<>();
	private int columns = 80, rows = 24, buffer = 1024;
	private int cursorX, cursorY, savedX, savedY, attribute, top, bottom = 23;
	private int state, charsetSkip;
	private final StringBuilder params = new StringBuilder();

	private Font font = new Font("Monospaced", Font.PLAIN, 14);
	private int charWidth = 8, charHeight = 16, ascent = 12;
	private Color foreground = Color.white, background = Color.black;
	private Color cursorForeground = Color.black, cursorBackground = Color.white;
	private Charset charset = Charset.defaultCharset();
	private CharsetDecoder decoder = newDecoder(charset);
	private final ByteBuffer pending = ByteBuffer.allocate(16);
	private String localEcho = "auto";
	private boolean remoteEchoOff, implicitCr, backspaceDel, online;
	private OutputStream log;
	/** Selection in (history line, column) pairs; selStart null when nothing is selected. */
	private int[] selStart, selEnd;

	public Terminal(PluginBus bus, final String id) {
		super(bus, id);
		resetLines();
		screen.setFocusable(true);
		screen.setFocusTraversalKeysEnabled(false);
		visual.add(screen, BorderLayout.CENTER);
		visual.add(scrollBar, BorderLayout.EAST);
		scrollBar.addAdjustmentListener(e -> screen.repaint());
		screen.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				fitToComponent();
			}
		});
		screen.addKeyListener(new Keys());
		Mouse mouse = new Mouse();
		screen.addMouseListener(mouse);
		screen.addMouseMotionListener(mouse);
		screen.addMouseWheelListener(e -> scrollBar.setValue(scrollBar.getValue() + 3 * e.getWheelRotation()));
		screen.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				Terminal.this.bus.broadcast(new FocusStatus(Terminal.this, true));
			}

			@Override
			public void focusLost(FocusEvent e) {
				Terminal.this.bus.broadcast(new FocusStatus(Terminal.this, false));
			}
		});

		bus.registerPluginListener((ConfigurationListener) config -> configure(config, id));
		bus.registerPluginListener((ReturnFocusListener) () -> SwingUtilities.invokeLater(screen::requestFocusInWindow));
		bus.registerPluginListener((LocalEchoListener) echo -> remoteEchoOff = echo);
		bus.registerPluginListener((CommandListener) this::command);
		bus.registerPluginListener(new OnlineStatusListener() {
			@Override
			public void online() {
				online = true;
				Terminal.this.bus.broadcast(new SetWindowSizeRequest(rows, columns));
			}

			@Override
			public void offline() {
				online = false;
				remoteEchoOff = false;
			}
		});
	}

	private static CharsetDecoder newDecoder(Charset charset) {
		return charset.newDecoder().onMalformedInput(CodingErrorAction.REPLACE)
				.onUnmappableCharacter(CodingErrorAction.REPLACE);
	}

	// ---- configuration ----

	private void configure(PluginConfig config, String id) {
		String value;
		if ((value = config.getProperty("Terminal", id, "size")) != null) {
			String[] size = value.replaceAll("[\\[\\] ]", "").split(",");
			try {
				resize(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
			} catch (RuntimeException e) {
			}
		}
		String name = config.getProperty("Terminal", id, "font");
		String style = config.getProperty("Terminal", id, "fontStyle");
		String size = config.getProperty("Terminal", id, "fontSize");
		if (name != null || style != null || size != null) {
			int fontStyle = font.getStyle();
			if (style != null) {
				style = style.toLowerCase();
				fontStyle = (style.contains("bold") ? Font.BOLD : 0) | (style.contains("italic") ? Font.ITALIC : 0);
			}
			int fontSize = font.getSize();
			try {
				fontSize = size == null ? fontSize : Integer.parseInt(size.trim());
			} catch (NumberFormatException e) {
			}
			setFont(new Font(name == null ? font.getName() : name, fontStyle, fontSize));
		}
		foreground = color(config.getProperty("Terminal", id, "foreground"), foreground);
		background = color(config.getProperty("Terminal", id, "background"), background);
		cursorForeground = color(config.getProperty("Terminal", id, "cursor.foreground"), cursorForeground);
		cursorBackground = color(config.getProperty("Terminal", id, "cursor.background"), cursorBackground);
		if ((value = config.getProperty("Terminal", id, "buffer")) != null) {
			try {
				buffer = Math.max(0, Integer.parseInt(value.trim()));
				synchronized (this) {
					trimHistory();
				}
			} catch (NumberFormatException e) {
			}
		}
		if ((value = config.getProperty("Terminal", id, "localecho")) != null)
			localEcho = value;
		if ((value = config.getProperty("Terminal", id, "key.lf")) != null)
			implicitCr = value.equals("CRLF");
		if ((value = config.getProperty("Terminal", id, "key.backspace")) != null)
			backspaceDel = value.equals("DEL");
		if ((value = config.getProperty("Terminal", id, "encoding")) != null && Charset.isSupported(value)) {
			synchronized (this) {
				charset = Charset.forName(value);
				decoder = newDecoder(charset);
			}
		}
		if ((value = config.getProperty("Logfile.enable")) != null)
			setLog(value.equals("on"), config.getProperty("Logfile.filename"),
					"append".equals(config.getProperty("Logfile.conflict")));
		screen.setBackground(background);
		screen.repaint();
	}

	private static Color color(String value, Color old) {
		try {
			return value == null ? old : Color.decode(value.trim());
		} catch (NumberFormatException e) {
			return old;
		}
	}

	private void setFont(Font newFont) {
		font = newFont;
		FontMetrics metrics = screen.getFontMetrics(font);
		charWidth = Math.max(1, metrics.charWidth('M'));
		charHeight = Math.max(1, metrics.getHeight());
		ascent = metrics.getAscent();
		screen.revalidate();
		fitToComponent();
	}

	private synchronized void setLog(boolean on, String file, boolean append) {
		try {
			if (log != null)
				log.close();
			log = null;
			if (on && file != null && !file.isEmpty())
				log = new FileOutputStream(file, append);
		} catch (IOException e) {
			System.err.println("log file " + file + ": " + e);
		}
	}

	// ---- the data chain ----

	@Override
	public void setFilterSource(FilterPlugin source) {
		this.source = source;
		Thread reader = new Thread(this::readLoop, "terminal reader");
		reader.setDaemon(true);
		reader.start();
	}

	@Override
	public FilterPlugin getFilterSource() {
		return source;
	}

	private void readLoop() {
		byte[] data = new byte[4096];
		while (true) {
			try {
				int n = read(data);
				if (n > 0)
					putBytes(Arrays.copyOf(data, n));
				else if (n < 0)
					Thread.sleep(200);
			} catch (IOException | RuntimeException e) {
				System.err.println("terminal: " + e);
				try {
					Thread.sleep(500);
				} catch (InterruptedException ie) {
					return;
				}
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	@Override
	public int read(byte[] b) throws IOException {
		return source.read(b);
	}

	@Override
	public void write(byte[] b) throws IOException {
		if (source != null)
			source.write(b);
	}

	/** Sends typed or pasted text: echoes it locally when asked, and raises it for macro recording. */
	private void send(byte[] bytes) {
		if (localEcho.contains("on") || (localEcho.contains("auto") && remoteEchoOff))
			putBytes(bytes);
		bus.broadcast(new CallbackRequest("CALL0A01001", bytes));
		try {
			write(bytes);
		} catch (IOException e) {
			System.err.println("terminal: " + e);
		}
		scrollBar.setValue(scrollBar.getMaximum());
	}

	private void send(String text) {
		send(text.getBytes(charset));
	}

	/** Shows received bytes (and writes them to the log file). */
	synchronized void putBytes(byte[] bytes) {
		if (log != null) {
			try {
				log.write(bytes);
				log.flush();
			} catch (IOException e) {
			}
		}
		CharBuffer chars = CharBuffer.allocate(bytes.length + pending.capacity());
		ByteBuffer in = ByteBuffer.allocate(pending.position() + bytes.length);
		pending.flip();
		in.put(pending).put(bytes).flip();
		pending.clear();
		decoder.decode(in, chars, false);
		pending.put(in);
		chars.flip();
		while (chars.hasRemaining())
			putChar(chars.get());
		SwingUtilities.invokeLater(this::updateScrollBar);
	}

	// ---- emulation (VT100 subset) ----

	private Line line(int y) {
		Line line = lines.get(lines.size() - rows + y);
		line.fit(columns);
		return line;
	}

	private void putChar(char c) {
		if (charsetSkip > 0) {
			charsetSkip--;
			return;
		}
		switch (state) {
		case 1: // after ESC
			escape(c);
			return;
		case 2: // CSI
			if ((c >= '0' && c <= '9') || c == ';' || c == '?' || c == '>') {
				params.append(c);
			} else {
				state = 0;
				csi(c);
			}
			return;
		case 3: // OSC: up to BEL or ESC
			if (c == 7)
				state = 0;
			else if (c == 27)
				state = 1;
			return;
		default:
		}
		switch (c) {
		case 27:
			state = 1;
			break;
		case '\r':
			cursorX = 0;
			break;
		case '\n':
		case 11:
		case 12:
			if (implicitCr)
				cursorX = 0;
			lineFeed();
			break;
		case '\b':
			if (cursorX > 0)
				cursorX--;
			break;
		case '\t':
			cursorX = Math.min(columns - 1, (cursorX / 8 + 1) * 8);
			break;
		default:
			if (c < ' ')
				break;
			if (cursorX >= columns) {
				cursorX = 0;
				lineFeed();
			}
			Line line = line(cursorY);
			line.text[cursorX] = c;
			line.attr[cursorX] = attribute;
			cursorX++;
		}
	}

	private void escape(char c) {
		state = 0;
		switch (c) {
		case '[':
			params.setLength(0);
			state = 2;
			break;
		case ']':
			state = 3;
			break;
		case '(':
		case ')':
			charsetSkip = 1;
			break;
		case '7':
			savedX = cursorX;
			savedY = cursorY;
			break;
		case '8':
			cursorX = savedX;
			cursorY = savedY;
			break;
		case 'D':
			lineFeed();
			break;
		case 'E':
			cursorX = 0;
			lineFeed();
			break;
		case 'M':
			if (cursorY == top)
				scrollDown(top, 1);
			else if (cursorY > 0)
				cursorY--;
			break;
		case 'c':
			reset();
			break;
		default: // '=', '>' and the rest: nothing to show
		}
	}

	private void csi(char c) {
		boolean privateMode = params.length() > 0 && (params.charAt(0) == '?' || params.charAt(0) == '>');
		String[] parts = (privateMode ? params.substring(1) : params.toString()).split(";", -1);
		int[] p = new int[Math.max(1, parts.length)];
		for (int i = 0; i < parts.length; i++)
			p[i] = parts[i].isEmpty() ? 0 : Integer.parseInt(parts[i].length() > 6 ? "999999" : parts[i]);
		int n = Math.max(1, p[0]);
		switch (c) {
		case 'A':
			cursorY = Math.max(cursorY < top ? 0 : top, cursorY - n);
			break;
		case 'B':
			cursorY = Math.min(cursorY > bottom ? rows - 1 : bottom, cursorY + n);
			break;
		case 'C':
			cursorX = Math.min(columns - 1, cursorX + n);
			break;
		case 'D':
			cursorX = Math.max(0, Math.min(cursorX, columns - 1) - n);
			break;
		case 'G':
			cursorX = Math.min(columns - 1, n - 1);
			break;
		case 'd':
			cursorY = Math.min(rows - 1, n - 1);
			break;
		case 'H':
		case 'f':
			cursorY = Math.min(rows - 1, n - 1);
			cursorX = Math.min(columns - 1, Math.max(1, p.length > 1 ? p[1] : 1) - 1);
			break;
		case 'J':
			if (p[0] == 0) {
				clear(cursorY, cursorX, columns);
				for (int y = cursorY + 1; y < rows; y++)
					clear(y, 0, columns);
			} else if (p[0] == 1) {
				for (int y = 0; y < cursorY; y++)
					clear(y, 0, columns);
				clear(cursorY, 0, cursorX + 1);
			} else {
				for (int y = 0; y < rows; y++)
					clear(y, 0, columns);
			}
			break;
		case 'K':
			if (p[0] == 0)
				clear(cursorY, cursorX, columns);
			else if (p[0] == 1)
				clear(cursorY, 0, cursorX + 1);
			else
				clear(cursorY, 0, columns);
			break;
		case 'X':
			clear(cursorY, cursorX, cursorX + n);
			break;
		case 'L':
			if (cursorY >= top && cursorY <= bottom)
				scrollDown(cursorY, n);
			break;
		case 'M':
			if (cursorY >= top && cursorY <= bottom)
				scrollUp(cursorY, n, false);
			break;
		case 'P':
		case '@': {
			Line line = line(cursorY);
			int x = Math.min(cursorX, columns - 1);
			n = Math.min(n, columns - x);
			if (c == 'P') {
				System.arraycopy(line.text, x + n, line.text, x, columns - x - n);
				System.arraycopy(line.attr, x + n, line.attr, x, columns - x - n);
				clear(cursorY, columns - n, columns);
			} else {
				System.arraycopy(line.text, x, line.text, x + n, columns - x - n);
				System.arraycopy(line.attr, x, line.attr, x + n, columns - x - n);
				clear(cursorY, x, x + n);
			}
			break;
		}
		case 'm':
			for (int value : p)
				sgr(value);
			break;
		case 'r':
			top = Math.min(rows - 1, n - 1);
			bottom = Math.min(rows - 1, (p.length > 1 && p[1] > 0 ? p[1] : rows) - 1);
			if (bottom <= top) {
				top = 0;
				bottom = rows - 1;
			}
			cursorX = 0;
			cursorY = 0;
			break;
		case 's':
			savedX = cursorX;
			savedY = cursorY;
			break;
		case 'u':
			cursorX = savedX;
			cursorY = savedY;
			break;
		case 'n':
			if (p[0] == 6)
				answer("\033[" + (cursorY + 1) + ";" + (Math.min(cursorX, columns - 1) + 1) + "R");
			break;
		case 'c':
			if (!privateMode)
				answer("\033[?1;2c");
			break;
		default: // modes (h, l) and the rest: nothing to show
		}
	}

	private void answer(String text) {
		byte[] bytes = text.getBytes(charset);
		new Thread(() -> {
			try {
				write(bytes);
			} catch (IOException e) {
			}
		}).start();
	}

	private void sgr(int value) {
		if (value == 0)
			attribute = 0;
		else if (value == 1)
			attribute |= 256;
		else if (value == 7)
			attribute |= 512;
		else if (value == 22)
			attribute &= ~256;
		else if (value == 27)
			attribute &= ~512;
		else if (value >= 30 && value <= 37)
			attribute = (attribute & ~0xf) | (value - 29);
		else if (value == 39)
			attribute &= ~0xf;
		else if (value >= 40 && value <= 47)
			attribute = (attribute & ~0xf0) | ((value - 39) << 4);
		else if (value == 49)
			attribute &= ~0xf0;
	}

	private void clear(int y, int from, int to) {
		Line line = line(y);
		for (int x = Math.max(0, from); x < Math.min(to, columns); x++) {
			line.text[x] = ' ';
			line.attr[x] = attribute & 0xf0;
		}
	}

	private void lineFeed() {
		if (cursorY == bottom)
			scrollUp(top, 1, top == 0);
		else if (cursorY < rows - 1)
			cursorY++;
	}

	/** Removes n lines at y (into the history when keep is set), adding blank lines at the bottom. */
	private void scrollUp(int y, int n, boolean keep) {
		for (int i = 0; i < n; i++) {
			int base = lines.size() - rows;
			if (keep && bottom == rows - 1) {
				lines.add(new Line(columns));
				trimHistory();
			} else {
				lines.remove(base + y);
				lines.add(base + bottom, new Line(columns));
			}
		}
	}

	private void scrollDown(int y, int n) {
		for (int i = 0; i < n; i++) {
			int base = lines.size() - rows;
			lines.remove(base + bottom);
			lines.add(base + y, new Line(columns));
		}
	}

	private void trimHistory() {
		int extra = lines.size() - rows - buffer;
		if (extra > 0) {
			lines.subList(0, extra).clear();
			selStart = null;
		}
	}

	private synchronized void resetLines() {
		lines.clear();
		for (int y = 0; y < rows; y++)
			lines.add(new Line(columns));
		cursorX = cursorY = 0;
		selStart = null;
	}

	private synchronized void reset() {
		state = 0;
		attribute = 0;
		top = 0;
		bottom = rows - 1;
		for (int y = 0; y < rows; y++)
			clear(y, 0, columns);
		cursorX = cursorY = 0;
	}

	/** Sets the screen to columns x rows; lines that leave the screen at the top go to the history. */
	private synchronized boolean resize(int newColumns, int newRows) {
		newColumns = Math.max(2, newColumns);
		newRows = Math.max(1, newRows);
		if (newColumns == columns && newRows == rows)
			return false;
		int base = lines.size() - rows;
		while (newRows < rows && cursorY < rows - 1 && lines.size() > base + cursorY + 1) {
			lines.remove(lines.size() - 1);
			rows--;
		}
		if (newRows < rows)
			cursorY -= rows - newRows;
		for (int i = rows; i < newRows; i++)
			lines.add(new Line(newColumns));
		columns = newColumns;
		rows = newRows;
		cursorY = Math.max(0, Math.min(cursorY, rows - 1));
		cursorX = Math.min(cursorX, columns);
		top = 0;
		bottom = rows - 1;
		trimHistory();
		screen.revalidate();
		return true;
	}

	private void fitToComponent() {
		if (screen.getWidth() < charWidth || screen.getHeight() < charHeight)
			return;
		if (resize(screen.getWidth() / charWidth, screen.getHeight() / charHeight) && online)
			bus.broadcast(new SetWindowSizeRequest(rows, columns));
		updateScrollBar();
		screen.repaint();
	}

	private synchronized void updateScrollBar() {
		boolean atEnd = scrollBar.getValue() + scrollBar.getVisibleAmount() >= scrollBar.getMaximum();
		int history = lines.size() - rows;
		scrollBar.setValues(atEnd ? history : Math.min(scrollBar.getValue(), history), rows, 0, history + rows);
		screen.repaint();
	}

	// ---- commands, copy and paste ----

	private void command(String commandId, Object value) {
		switch (commandId) {
		case "CMD0A01002":
			copy(systemClipboard());
			break;
		case "CMD0A01003":
			String all;
			synchronized (this) {
				all = text(new int[] { 0, 0 }, new int[] { lines.size() - 1, columns });
			}
			systemClipboard().setContents(new StringSelection(all.replaceAll("\n+$", "")), null);
			break;
		case "CMD0A01004":
			paste(systemClipboard());
			break;
		case "CMD0A01005":
			bus.broadcast(new CallbackRequest("CALL0A01002", 1));
			break;
		case "CMD0A01006":
			bus.broadcast(new CallbackRequest("CALL0A01002", 3));
			break;
		case "CMD0A01007":
			reset();
			break;
		case "CMD0A01008":
			resetLines();
			break;
		case "CMD0A01009":
			try {
				send(Files.readAllBytes(Paths.get((String) value)));
			} catch (IOException e) {
				System.err.println("import: " + e);
			}
			break;
		case "CMD0A01010":
			SwingUtilities.invokeLater(() -> {
				Window window = SwingUtilities.getWindowAncestor(screen);
				if (window != null)
					window.pack();
			});
			break;
		case "CMD0A01012":
			if (value instanceof byte[])
				send((byte[]) value);
			break;
		default:
		}
		SwingUtilities.invokeLater(this::updateScrollBar);
	}

	private static Clipboard systemClipboard() {
		return Toolkit.getDefaultToolkit().getSystemClipboard();
	}

	/** The selected text, lines ended by newlines and trailing blanks dropped. */
	synchronized String getSelection() {
		if (selStart == null)
			return "";
		if (selStart[0] > selEnd[0] || (selStart[0] == selEnd[0] && selStart[1] > selEnd[1]))
			return text(selEnd, selStart);
		return text(selStart, selEnd);
	}

	private String text(int[] from, int[] to) {
		StringBuilder text = new StringBuilder();
		for (int y = from[0]; y <= to[0] && y < lines.size(); y++) {
			Line line = lines.get(y);
			int start = y == from[0] ? from[1] : 0;
			int end = y == to[0] ? to[1] : line.text.length;
			text.append(line.string(start, end).replaceAll(" +$", ""));
			if (y < to[0])
				text.append('\n');
		}
		return text.toString();
	}

	@Override
	public void copy(Clipboard clipboard) {
		String text = getSelection();
		if (!text.isEmpty())
			clipboard.setContents(new StringSelection(text), null);
	}

	@Override
	public void paste(Clipboard clipboard) {
		try {
			String text = (String) clipboard.getData(DataFlavor.stringFlavor);
			send(text.replace("\r\n", "\r").replace('\n', '\r'));
		} catch (Exception e) {
			System.err.println("paste: " + e);
		}
	}

	@Override
	public JComponent getPluginVisual() {
		return visual;
	}

	@Override
	public JMenu getPluginMenu() {
		return null;
	}

	// ---- the component ----

	private final class Screen extends JComponent {
		Screen() {
			setOpaque(true);
		}

		@Override
		public Dimension getPreferredSize() {
			return new Dimension(columns * charWidth, rows * charHeight);
		}

		@Override
		protected void paintComponent(Graphics g) {
			g.setColor(background);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setFont(font);
			synchronized (Terminal.this) {
				int first = Math.min(scrollBar.getValue(), lines.size() - rows);
				for (int row = 0; row < rows; row++) {
					int index = first + row;
					Line line = lines.get(index);
					for (int x = 0; x < Math.min(columns, line.text.length); x++) {
						int a = line.attr[x];
						Color fg = (a & 0xf) == 0 ? foreground : ANSI[(a & 0xf) - 1];
						Color bg = (a & 0xf0) == 0 ? background : ANSI[((a >> 4) & 0xf) - 1];
						if ((a & 512) != 0 ^ selected(index, x)) {
							Color swap = fg;
							fg = bg;
							bg = swap;
						}
						boolean cursor = index == lines.size() - rows + cursorY && x == Math.min(cursorX, columns - 1);
						if (cursor) {
							fg = cursorForeground;
							bg = cursorBackground;
						}
						if (bg != background) {
							g.setColor(bg);
							g.fillRect(x * charWidth, row * charHeight, charWidth, charHeight);
						}
						if (line.text[x] != ' ') {
							g.setColor(fg);
							g.drawChars(line.text, x, 1, x * charWidth, row * charHeight + ascent);
						}
					}
				}
			}
		}

		private boolean selected(int y, int x) {
			if (selStart == null)
				return false;
			long from = (long) selStart[0] * 65536 + selStart[1];
			long to = (long) selEnd[0] * 65536 + selEnd[1];
			long at = (long) y * 65536 + x;
			return at >= Math.min(from, to) && at < Math.max(from, to);
		}
	}

	private final class Mouse extends MouseAdapter {
		private int[] at(MouseEvent e) {
			synchronized (Terminal.this) {
				int first = Math.min(scrollBar.getValue(), lines.size() - rows);
				int y = Math.max(0, Math.min(lines.size() - 1, first + e.getY() / charHeight));
				return new int[] { y, Math.max(0, Math.min(columns, (e.getX() + charWidth / 2) / charWidth)) };
			}
		}

		@Override
		public void mousePressed(MouseEvent e) {
			screen.requestFocusInWindow();
			if (SwingUtilities.isMiddleMouseButton(e)) {
				paste(systemClipboard());
				return;
			}
			selStart = null;
			selEnd = at(e);
			screen.repaint();
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			if (selStart == null)
				selStart = selEnd;
			selEnd = at(e);
			screen.repaint();
		}
	}

	private final class Keys extends KeyAdapter {
		@Override
		public void keyPressed(KeyEvent e) {
			String sequence = null;
			switch (e.getKeyCode()) {
			case KeyEvent.VK_UP:
				sequence = "\033[A";
				break;
			case KeyEvent.VK_DOWN:
				sequence = "\033[B";
				break;
			case KeyEvent.VK_RIGHT:
				sequence = "\033[C";
				break;
			case KeyEvent.VK_LEFT:
				sequence = "\033[D";
				break;
			case KeyEvent.VK_HOME:
				sequence = "\033[H";
				break;
			case KeyEvent.VK_END:
				sequence = "\033[F";
				break;
			case KeyEvent.VK_INSERT:
				sequence = "\033[2~";
				break;
			case KeyEvent.VK_DELETE:
				sequence = "\033[3~";
				break;
			case KeyEvent.VK_PAGE_UP:
				sequence = "\033[5~";
				break;
			case KeyEvent.VK_PAGE_DOWN:
				sequence = "\033[6~";
				break;
			case KeyEvent.VK_BACK_SPACE:
				sequence = backspaceDel ? "\177" : "\b";
				break;
			case KeyEvent.VK_ENTER:
				sequence = "\r";
				break;
			default:
				if (e.getKeyCode() >= KeyEvent.VK_F1 && e.getKeyCode() <= KeyEvent.VK_F4)
					sequence = "\033O" + (char) ('P' + e.getKeyCode() - KeyEvent.VK_F1);
			}
			if (sequence != null) {
				e.consume();
				send(sequence);
			}
		}

		@Override
		public void keyTyped(KeyEvent e) {
			char c = e.getKeyChar();
			if (c == KeyEvent.CHAR_UNDEFINED || c == '\b' || c == '\n' || c == '\r' || c == 127)
				return;
			send(String.valueOf(c));
		}
	}
}
