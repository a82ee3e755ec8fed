/*
 * Keeps an 80x24 text screen in a 640x480 off-screen image: processPacket decodes scroll, cursor
 * and row packets and draws rows with drawText, while a 600 ms Swing timer calls actionPerformed
 * to blink the cursor and overlay cells. Both paths share screenImage through graphics2, the row
 * arrays, the cursor position and cellAttributes, and are synchronized so they never interleave.
 * initialize must run first, and an updater must be set before packets arrive, since both call
 * updater.repaintAll().
 */
package com.obterel.javaclient;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Timer;

public class PixelTerminal extends ImagePanel implements ActionListener {

	Graphics2D graphics2 = null;
	Font font = new Font("MONOSPACED",Font.PLAIN, 13);
	BufferedImage foregroundTile;
	BufferedImage backgroundTile;
	BufferedImage screenImage;
	int cursorColumn;
	int cursorRow;
	Timer blinkTimer;
	boolean blinkOn;
	int pixelWidth;
	int pixelHeight;
	
	Color[] palette = { Color.black,Color.blue,Color.green,Color.cyan,Color.red,Color.magenta,new Color(128,64,0),new Color(212,208,200),new Color(88,88,88),new Color(159,159,255),new Color(159,255,159),new Color(193,255,255),new Color(255,159,159),new Color(255,193,255),Color.yellow ,Color.white };
	
	Color foregroundColor = palette[15];
	Color backgroundColor = palette[0];
	/**
	 * Blinking overlay cells: each key packs the cell's pixel x and y, and each value packs its
	 * attribute byte and character, as built in drawText.
	 */
	Map cellAttributes = new LinkedHashMap();
	String [] rowText = new String[24];
	byte [] [] rowFlags = new byte[24][];
	boolean snapshotSaved = false;
	private ScaledScreen updater;
	
	public static int FLAG_OVERLAY = 0x20;
	public static int FLAG_INVERTED = 0x80;
	public static int FLAG_SHOW = 0x01;
	public static int FLAG_BOLD = 0x04;
	/**
	 * Cells are 8x20 pixels, so 80 columns span 640 pixels and 24 rows span 480, the size of
	 * screenImage.
	 */
	public static int cellWidth = 8;
	public static int cellHeight = 20;
	/**
	 * Cursor tiles are a cell wide and 6 pixels tall, and they are drawn 10 pixels below the cell
	 * top.
	 */
	public static int bufferWidth = cellWidth;
	public static int bufferHeight = 6;
	
	public PixelTerminal(int id) {
		super(id);
	}

	static PixelTerminal instance;

	/** The second client's (unnamed) one text screen. */
	public static PixelTerminal getInstance() {
		// Built with a null updater, so setUpdater must be called before the first packet or blink
		// repaint.
		if (instance == null) {
			instance = new PixelTerminal(0);
			instance.initialize(null);
		}
		return instance;
	}

	/** updater shows the screen from now on. */
	public void setUpdater(ScaledScreen updater) {
		this.updater = updater;
	}

	/**
	 * Ignores the requested value and keeps the screen fully opaque.
	 */
	@Override
	void setAlpha(float i) {
		alpha = 1.0f;
	}

	@Override
	public BufferedImage getImage2() {
		return screenImage;
	}

	public void initialize(ScaledScreen updater) {
		super.setBufferEnabled(false);
		this.updater = updater;
		foregroundTile = new BufferedImage(bufferWidth,bufferHeight,BufferedImage.TYPE_INT_RGB);
		backgroundTile = new BufferedImage(bufferWidth,bufferHeight,BufferedImage.TYPE_INT_RGB);
		
		screenImage = new BufferedImage(640,480,BufferedImage.TYPE_INT_RGB);
		graphics2 = screenImage.createGraphics();
		graphics2.setFont(font);
		Graphics2D graphics = foregroundTile.createGraphics();
		graphics.setColor(foregroundColor);
		graphics.fillRect(0,0,bufferWidth,bufferHeight);
		graphics.dispose();
		graphics = backgroundTile.createGraphics();
		graphics.setColor(backgroundColor);
		graphics.fillRect(0,0,bufferWidth,bufferHeight);
		graphics.dispose();
		// -1 in either field means no cursor, and the blink tick then leaves the cursor alone.
		cursorColumn = -1;
		cursorRow = -1;
		blinkTimer = new Timer(600,this);
		blinkTimer.start();
		blinkOn = false;
		pixelWidth = 0;
		pixelHeight = 0;
		cellAttributes.clear();
		for ( int i = 0; i < rowFlags.length; i++ ) {
			rowFlags[i] = new byte[80];
		}
	}

	public void saveSnapshot() 
	{
		// The clear runs at most once until clearScreen resets the flag.
		if ( snapshotSaved ) return;
		SystemUtils.clearImage(screenImage);
		snapshotSaved = true;
	}


	public void clearScreen()
	{
		// Dropping the cursor and the overlay entries stops the blink timer from redrawing over
		// the cleared area.
		cursorColumn = -1;
		cursorRow = -1;
		cellAttributes.clear();
		graphics2.setColor(Color.black);
		// Fills only the extent last stored by toPixelWidth and toPixelHeight, which is 0 by 0 until one of
		// them is called.
		graphics2.fillRect(0,0,pixelWidth,pixelHeight);
		snapshotSaved = false;
	}
	
	public int toPixelWidth( int i )
	{
		pixelWidth = i * cellWidth;
		return pixelWidth;
	}
	
	public int toPixelHeight( int j )
	{
		// Adds one extra pixel row, so 24 rows give 481; toPixelWidth gives 640 for 80 columns.
		pixelHeight = j * cellHeight + 1;
		return pixelHeight;
	}
	
	public boolean isSnapshotSaved()
	{
		return snapshotSaved;
	}
	
	void drawCell( int i, int j, String s ) {
		graphics2.setColor(foregroundColor);
		graphics2.fillRect(i, j, cellWidth,cellHeight);
		graphics2.setColor(backgroundColor);
		graphics2.drawString(s, i, j + 10);
	}

	/**
	 * i and j are the pixel origin of the row, and the attribute bytes for s start at attri[k].
	 * When flag is set, a strip pixelWidth wide is cleared first. Overlay characters are drawn
	 * normally and also recorded for blinking; other characters drop any old overlay record, and
	 * inverted ones are drawn by drawCell.
	 */
	void drawText( int i, int j, String s, byte [] attri, int k, int l , boolean flag)
	{
		if ( flag ) {
			graphics2.setColor(backgroundColor);
			graphics2.fillRect(i, j, pixelWidth,cellHeight);
		}
		int i1 = s.length();
		for ( int j1 = 0; j1 < i1; j1++ ) {
			graphics2.setColor(foregroundColor);
			graphics2.setBackground(backgroundColor);
			String s1 = s.substring(j1,j1+1);
			// key: x in the high 16 bits, y in the low 16 bits
			int k1 = i + j1 * cellWidth;
			// For column 3 of row 2, x is 24 and y is 40, giving key 24<<16|40 = 1572904.
			k1 = k1 << 16 | j;
			if ( attri != null ) {
				if ( (attri[k+j1] & FLAG_OVERLAY) != 0 ) {
					// value: attribute byte in the top 8 bits, character in the low 16 bits
					int l1 = attri[k+j1];
					// Shifting by 24 drops the byte's sign extension, so the top 8 bits hold
					// exactly the attribute; 0x20 with 'A' gives 0x20000041.
					l1 = l1 << 24;
					char [] achar = s1.toCharArray();
					int i2 = (int) achar[0] & 0xffff;
					l1 = l1 | i2;
					cellAttributes.put(new Integer(k1),new Integer(l1));
				} else {
					cellAttributes.remove(new Integer(k1));
					if ( (attri[k+j1] & FLAG_INVERTED) != 0 ) {
						drawCell(i + j1 * cellWidth, j, s1);
						continue;
					}
				}
			}
			graphics2.drawString(s1, i + j1 * cellWidth, j + 10);
		}
	}
	
	// 0x7e01 scrolls up, 0x7e02 scrolls down, 0x7e00 moves the cursor;
	// any other value is the index of a text row followed by its attributes
	public synchronized void processPacket( byte packet[], int pos, int len )
	{
		// Big-endian 16-bit code taken from the first two bytes.
		int val = (( packet[pos] & 0xff ) << 8 ) | (packet[pos+1] & 0xff );
		val = val & 0xffff ;
		if ( val == 0x7e01 ) {
			// Scrolls up by n rows of 20 pixels: for n = 2 on a 480-high panel, pixels 40..480
			// move to 0..440 and the bottom 40 are filled with background. The cursor cell is
			// restored first so the cursor tile is not carried along.
			int i1 = (packet[pos+2] & 0xff ) * cellHeight;
			int width = getWidth();
			int height = getHeight();
			restoreCell( cursorColumn, cursorRow );
			graphics2.drawImage( screenImage,0,0,width,height-i1, 0, i1, width, height, null);
			graphics2.setColor(backgroundColor);
			graphics2.fillRect(0,height-i1,pixelWidth,i1);
		} else if ( val == 0x7e02 ) { 
			int k1 = (packet[pos+2] & 0xff ) * cellHeight;
			int width = getWidth();
			int height = getHeight();
			restoreCell( cursorColumn,cursorRow );
			// The rows go through a separate image first, so they are read before the overlapping
			// destination in screenImage is overwritten.
			BufferedImage image2 = new BufferedImage(width+1,height+1, BufferedImage.TYPE_INT_RGB );
			((Graphics2D) image2.getGraphics()).drawImage( screenImage, 0,0, width, height, 0, 0, width, height, null);
			Graphics2D graphics3 = (Graphics2D) graphics2.create();
			graphics3.drawImage( image2, 0, k1, width, height-k1, 0, 0, width, height-k1, null);
			graphics3.setColor(backgroundColor);
			graphics3.fillRect(0, 0, pixelWidth, k1);
			graphics3.dispose();
		} else if ( val == 0x7e00 ) {	
			// The old cursor cell is redrawn before the position changes, otherwise its tile would
			// stay on screen; the new cursor shows at the next blink tick.
			if ( cursorColumn != -1 && cursorRow != -1 ) {
				restoreCell( cursorColumn, cursorRow );
			}
			cursorColumn = packet[pos+2]&0xff;
			cursorRow = packet[pos+3]&0xff;
		} else {
			try { 
				if ( len < 2 ) return;
				if ( val < 0 || val >= rowText.length ) return;
				// Row packet: val is the row, len counts the 2 code bytes, and the rest splits
				// evenly into text and attributes. With len 162, i2 is 80, so the text is at
				// pos+2..pos+81 and the attributes start at pos+82. The bound check covers the 80
				// bytes arraycopy always copies.
				int i2 = (len-2)/2;
				if ( pos + 2 + i2 + Math.max(i2, rowFlags[val].length) > packet.length ) return;
				String s1 = new String(packet,pos+2,i2,"ISO-8859-1");
				StringBuffer sb = new StringBuffer(80);
				sb.append(s1);
				int l2 = s1.length();
				for ( int i3 = l2; i3 < 80; i3++ ) {
					sb.append(" ");
				}
				rowText[val] = sb.toString();
				System.arraycopy(packet,pos+i2+2,rowFlags[val],0,80);
				drawText(0,val*cellHeight,s1,packet,pos+i2+2,i2,true );
			} catch ( UnsupportedEncodingException uee ) {
				uee.printStackTrace();
			}
		}
		updater.repaintAll();
	}

	void paintScreen(Graphics2D g2d, int i, int j, int k, int l) {
		g2d.drawImage(screenImage,0,0,null);
		this.repaint();
	}
	
	/**
	 * k and l are a cellAttributes key and value. When flag (the blink-on phase) is set, the cell
	 * is erased with background; otherwise the character in the low 8 bits of l is redrawn, over a
	 * background fill when flag1 marks it inverted.
	 */
	void drawOverlay( int k, int l, boolean flag, boolean flag1, Graphics2D graphics2 )
	{
		int l1 = l >> 24;
		int i = k >> 16;
		int j = k & 0xffff;
		if ( flag ) {
			graphics2.setColor(backgroundColor);
			graphics2.setBackground(backgroundColor);
			graphics2.fillRect(i, j, cellWidth,cellHeight);
		} else {
			if ( flag1 ) {
				graphics2.setColor(backgroundColor);
				graphics2.fillRect(i, j, cellWidth,cellHeight);
			} 
			graphics2.setColor(foregroundColor);
			graphics2.setBackground(backgroundColor);
			byte abyte0[] = new byte[1];
			abyte0[0] = (byte) (l & 0xff);
			graphics2.drawString(new String(abyte0), i, j + 10);
		} 
	}
	
	/**
	 * Repaints one cell from rowText and rowFlags, returning without drawing when the position or
	 * row is out of range or missing. The background tile first covers the cursor area. Overlay
	 * cells are left to the blink timer.
	 */
	void restoreCell( int i, int j ) 
	{
		if ( i < 0 || j < 0 ) return;
		if ( j >= rowText.length || i >= rowFlags[j].length ) return;
		if ( rowText[j] == null || i >= rowText[j].length() ) return;
		graphics2.drawImage(backgroundTile,i * cellWidth,j*cellHeight + 10, null);
		String s = rowText[j].substring(i,i+1);
		if ( (rowFlags[j][i] & FLAG_OVERLAY) == 0 ) {
			drawText( i * cellWidth, j * cellHeight, s, null, 0, 0, false);
		} 
		if ( (rowFlags[j][i] & FLAG_INVERTED) != 0 ) {
			drawCell(i*cellWidth,j*cellHeight, s);
		}
	}


	/**
	 * Picks the tile that contrasts with the cell, which is the background tile on an inverted
	 * cell.
	 */
	void drawCursor( int i, int j )
	{
		if ( i < 0 || j < 0 || j >= rowFlags.length || i >= rowFlags[j].length ) return;
		BufferedImage image = foregroundTile;
		if ( (rowFlags[j][i] & FLAG_INVERTED) != 0 ) image = backgroundTile;
		graphics2.drawImage(image,cursorColumn*cellWidth,cursorRow*cellHeight + 10, null);
	}
	
	public synchronized void actionPerformed( ActionEvent ae )
	{
		boolean flag = false;
		if ( cursorColumn != -1 && cursorRow != -1 ) {
			flag = true;
			// With blinkOn false the cursor is hidden by restoring its cell, and with it true the
			// tile is drawn.
			if ( !blinkOn ) {
				restoreCell(cursorColumn, cursorRow );
			} else {
				drawCursor( cursorColumn, cursorRow );
			}
		}
		int count = cellAttributes.size();
		Iterator it = cellAttributes.entrySet().iterator();
		for ( int i = 0; i < count; i++ ) {
			Map.Entry entry = (Map.Entry) it.next();
			Integer pos = (Integer) entry.getKey();
			int attr = ((Integer) entry.getValue()).intValue();
			boolean flag2;
			if ( blinkOn ) flag2 = true;
			else flag2 = false;
			int j = attr >> 24;
			boolean flag5 = false;
			if ( (j & FLAG_INVERTED) != 0 ) flag5 = true;
			drawOverlay(pos.intValue(), attr, flag2, flag5,graphics2);
			flag = true;
		}
		// The updater is asked to repaint only when a cursor or an overlay cell was drawn.
		if ( flag ) {
			updater.repaintAll();
		}
		blinkOn = !blinkOn;
	}
}
