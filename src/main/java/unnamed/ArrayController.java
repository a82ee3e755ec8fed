/*
 * Drives a grid of port windows from one shared state. A worker thread created in start() and
 * launched in restart() runs runLoop, which sends a status block with the frame size and then
 * blocks until frameDone is set by showPacket, handleReply, abortFrame or stop. Incoming packets
 * from showPacket get window slots in arrival order and are recorded in portMap. A drop in version
 * number starts a new cycle through refreshPorts. Outgoing blocks are built big-endian in the
 * shared packet array and framed by sendData onto the owner's socket. Most methods are
 * synchronized on this instance, so sleeps inside them hold the lock.
 */
package unnamed;

import com.obterel.javaclient.PixelTerminal;
import com.obterel.javaclient.PortInfo;

import java.awt.Dimension;
import java.util.HashMap;

public class ArrayController implements ArrayControl
{
    // Outgoing block buffer (length header, block type and payload)
    byte[] sendBuffer = new byte[50];	
    /**
     * Total length stored in the first header byte by sendData, which is the payload length plus
     * two.
     */
    int sendLength = 0;	
	int columns;
	int rows;
	int windowWidth;
	int windowHeight;
	JCs9k owner;

							// Current state / parameters
	
	int writePos = 0;		// Current write position
	/**
	 * Scratch payload shared by buildStatus, buildFrame, sendStart and sendStop; each resets
	 * writePos, and sendData then reuses writePos for its own buffer.
	 */
	byte[] packet = new byte[100];	// Temp. storage for packet data
	
    int gridWidth;
    int gridHeight;
    
	/**
	 * Flags sent with the next status block. A value of -1 marks a full reset, runLoop clears it
	 * to 0 after each send, and skip packs a port offset into it.
	 */
	int flags;
	
	ScreenPanel host;
	
	Dimension frameSize;
	boolean running = false;
	PortInfo currentPacket = new PortInfo();
	
	Thread worker;
	/**
	 * Size table indexed by sizeIndex: index i gives gridWidths[i] by gridHeights[i] ports, e.g.
	 * index 3 is 4x4 = 16 and index 6 is 7x6 = 42.
	 */
	int[] gridWidths = {1, 2, 3, 4, 5, 6, 7};
	int[] gridHeights = {1, 2, 3, 4, 5, 6, 6};
	boolean paused;
	boolean frameDone;
	private static ArrayController instance; 
	boolean keepAspect = false;
	/**
	 * Starts at the largest grid, index 6; the constructor may lower it.
	 */
	int sizeIndex = gridWidths.length-1;
	int focusedWindow;
	int usedPorts;
	int newUsedPorts;
	int frameDelay = 100;
	boolean arrayMode;
	boolean ratioLocked;
	boolean started = false;
	int portCount;
	
	/**
	 * Maps each port's version number (Integer) to the window slot it was placed in; cleared at
	 * each new cycle.
	 */
	HashMap portMap = new HashMap();
	int newPortCount;
	int lastPortCount=0;
	int lastPort;
	boolean forceRedraw = false;
	/**
	 * Version number of the previous packet; -1 lets the next packet with any non-negative number
	 * continue the cycle instead of starting a new one.
	 */
	int lastCommand = -1;

							// Methods
	public static ArrayController getInstance()
	{
		return instance;
	}
		
	ArrayController(JCs9k owner, ScreenPanel host)
	{
		this.owner = owner;
		
		windowHeight = 0;
		windowWidth = 0;
		rows = 0;
		columns = 0;
		flags = 0;
		instance = this;
		this.host = host;
		keepAspect = false;
		paused = false;
		// The 7x6 default is kept only at 18-bit color depth; otherwise the grid is 4x4, and it is
		// 3x3 while the splash is shown, which overrides both.
		if (AppConfig.colorDepth!=18) sizeIndex = 3;
		if (JCs9k.getInstance().isSplashShown()) 
		{
			sizeIndex = 2;
		}
	}
	
	@Override
	public synchronized void start()
	{
		usedPorts=0;
		lastPortCount = 0;
		paused = false;
		started = false;
		
		host.applyPending();
		
		// A second start() while the loop runs only resets counters; it never creates a second
		// worker.
		if (running) return;
		running = true;
		// The thread is created here but launched by restart(), which showPacket calls because
		// started was just cleared.
		worker = new RenderThread(this);
		worker.setPriority(Thread.MAX_PRIORITY);
		sendStart();
	}
	
	
	@Override
	public synchronized void restart()
	{
		started = true;
		portMap.clear();
		
		lastCommand = -1;
		flags = 0;
		lastPortCount = 0;
		usedPorts = 0;
		newPortCount = 0;
		setFlags(-1);
		resetWindow(-1, -1, 0, 0);
		
		// Reapplies the grid from the size table. This also sets frameSize, which runLoop reads,
		// so it must happen before the worker starts below.
		setSize(gridWidths[sizeIndex], gridHeights[sizeIndex]);
		if (keepAspect) setKeepAspect(keepAspect);
		host.refreshSelected();
		
		// Requires start() to have created worker first.
		if (!worker.isAlive()) 
		{
			worker.start();
		}
	}
	
	public int getGridWidth()
	{
	    return this.gridWidth;	    
	}
	
	public int getGridHeight()
	{
	    return this.gridHeight;
	}
	
	
	
	@Override
	public synchronized void stop()
	{
		// Setting frameDone releases waitFrameDone, so runLoop then sees running false and exits.
		frameDone = true;
		running = false;
		sendStop();
	}	
	
	@Override
	public void shutdown()
	{
		// Polls three times at 100 ms; if the thread is still alive after about 300 ms, it is
		// stopped directly.
		int retries = 0;
		while (worker.isAlive()) 
		{
			JCs9k.sleepMillis(100);
			retries++;
			if (retries>2) 
			{
				worker.stop();
				break;
			}
		}
		host.layoutOnEdt();
	}
	
	private void waitFrameDone()
	{
		while (!frameDone) JCs9k.sleepMillis(100);		
	}
	

	
	private synchronized void setFlags(int flags)
	{
		this.flags = flags;
	}
	
	final void runLoop()
	{
		
		while (running)
		{
			while (paused)
			{
				if (!running) return;
				JCs9k.sleepMillis(100);				
			}
			
			// Send allowed frame size, then wait until the frame is done
			
			frameDone = false;
			// The -1 reset flag is sent once and then cleared, so later frames go out with 0
			// unless skip sets an offset.
			sendStatus(flags, frameSize.width, frameSize.height, -1);
			setFlags(0);				
			resetWindow(0, 0, 0, 0);
			// Blocks until showPacket, handleReply, abortFrame or stop sets frameDone, then waits
			// frameDelay, which refreshPorts sets to 0 or 5000 ms.
			waitFrameDone();
			JCs9k.sleepMillis(frameDelay);
		}

	}


	
	protected synchronized void showNoPorts()
	{
		portCount = gridWidth*gridHeight;
		for (int i=0; i<portCount; i++) host.setWindowTooltip(i,"No port available");
		// Sleeps while holding this object's lock, so other synchronized calls wait the full 1.5
		// s.
		JCs9k.sleepMillis(1500);
	}
	
	@Override
	public synchronized void sendStatus(int mode, int width, int height, int bpp)
	{
		if (paused) return;
		buildStatus(mode, width, height, bpp);
	}
	
	@Override
	public synchronized void abortFrame(PortInfo packet)
	{
		paused = true;
		frameDone = true;
		buildFrame(packet);
		host.layoutOnEdt();
	}
	
	protected synchronized void refreshPorts()
	{
		host.setFocusedWindow(0, 0);
		// 0. Only one port so far? wait a bit
		if (usedPorts==1 && newPortCount>=1) 
		{
			// When usedPorts is 1, polling slows to 5 s between frames; otherwise there is no
			// extra delay.
			frameDelay = 5000;
		}
		else frameDelay = 0;
		
		// 1. No port found? Display message and wait several seconds
		if (portMap.isEmpty())
		{
			showNoPorts();
			frameDelay = 5000;
		}
		
		// 2. Previous port count larger?
		// Disable extra ports
		for (int i = newPortCount; i<lastPortCount; i++) updatePort(i);
		// lastPortCount is updated only after the loop above has disabled windows newPortCount to
		// lastPortCount-1, e.g. 9 ports before and 4 now disables windows 4 to 8.
		lastPortCount = newPortCount;
		
		// 3. Reset counters
		usedPorts = 0;
		newPortCount = 0;
		portMap.clear();
	}
	
	protected synchronized void updatePort(int num)
	{
		// Slots beyond the host's window count are ignored.
		if (host.windowCount<=num) return;
		host.getWindow(num).setContentEnabled(false);
		host.getWindow(num).setToolTipText("Wnd"+num);
	}
	
	
	protected synchronized void addPort(int num)
	{
		// 1. Store port at selected slot
		int selectedWindow = usedPorts;
		// Slots are handed out in arrival order. portMap is keyed by version number so handleReply
		// can find the slot later.
		lastPort = usedPorts;
		host.selectWindow(selectedWindow, currentPacket);
		portMap.put(new Integer(num), new Integer(selectedWindow));
		
		// 2. Increase port counter
		usedPorts++;
		newPortCount++;
		
		// 3. Normal operation depending on # ports
		if (usedPorts>=portCount)
		{
			// Wraps once the grid is full. On a 2x2 grid the fourth port takes slot 3, usedPorts
			// reaches 4 and resets to 0, and a fifth port reuses slot 0.
			usedPorts = 0;
			lastPortCount = portCount;
		}
	}
	
	@Override
	public synchronized void showPacket(PortInfo packet)
	{
		// 0. In case something went wrong
		if (!started)
		{
			// Covers packets arriving after start() but before restart(); this also launches the
			// worker.
			restart();
		}
		currentPacket = packet;
		packet.decodeFlags();
		
		// While a reset is pending (flags stays -1 until runLoop sends it), packets are dropped
		// without taking a slot.
		if (flags==-1)
		{
			setFlags(-1);
			resetWindow(-1, -1, 0, 0);
			return;
		}
		
		forceRedraw = false;		
		frameDelay = 0;
		
		if (packet.subIndex4==65535) forceRedraw = true;
		
		// 1. Try to detect when we need to start a new list of ports
		int num = packet.getVersionNumber();
		// Scales a large previous number down when a small one arrives. With last 250 and now 5,
		// lastCommand becomes 2 and 5 continues the cycle; with last 250 and now 1, a new cycle
		// still starts.
		if (num<100 && lastCommand>100) lastCommand /= 100;
		if (num<=lastCommand) 
		{
			forceRedraw=true;
			forceRedraw = false;
			refreshPorts();
			lastCommand = packet.getVersionNumber();
		}
		else 
		{
			lastCommand = packet.getVersionNumber();
		}
		
		// 3. Add port to list (unless this is a special packet)
		if (packet.extraFlag!=1 && packet.accessMode!=3)
		{
			// Ordinary ports (extraFlag not 1 and accessMode not 3) get a slot and return without
			// setting frameDone; for them the frame ends in handleReply.
			addPort(packet.getVersionNumber());
			if (packet.enabled==0)
			{
				// A disabled port still occupies its slot, but its window content is switched off.
				Integer foundPort = (Integer) portMap.get(new Integer(packet.getVersionNumber()));
				if (foundPort!=null) host.getWindow(foundPort.intValue()).setContentEnabled(false);
			}
			else 
			{
				PixelTerminal.getInstance().clearScreen();
				JCs9k.getInstance().inputHandler.applyResolution(packet.width, packet.height, packet.refreshRate, false);
			}
			
			return;
		}
		// Special packets end the frame here unless subIndex4 is 65535.
		if (packet.subIndex4!=65535) frameDone = true;

		JCs9k.sleepMillis(0);
	}
	
	@Override
	public synchronized void handleReply(int portNumber)
	{
		Integer p = (Integer)portMap.get(new Integer(portNumber));
		if (p!=null)
		{
			// The packet is drawn into the window last given out by addPort, while the repaint
			// targets the slot recorded for portNumber.
			host.showWindowData(lastPort, currentPacket);
			host.getWindow(p.intValue()).repaint();
		}
		if (forceRedraw || flags==-1) 
		{
			// After a forced redraw or a pending reset, lastCommand -1 makes the next packet
			// continue a fresh cycle.
			lastCommand = -1;
			refreshPorts();
		}
		frameDone = true;
		// Focus goes to the slot before usedPorts; when usedPorts is 0 after a wrap, that is the
		// last slot, portCount-1.
		int usedPort = usedPorts-1;
		if (usedPort<0) usedPort = portCount-1;
		host.setFocusedWindow(usedPort, portNumber);
	}
	
	@Override
	public synchronized void changeSize(int amount, boolean recalc)
	{
		// Only the sign of amount matters: each call moves one step in the size table, clamped to
		// 0 to 6.
		if (amount>0) sizeIndex++;
		if (amount<0) sizeIndex--;
		
        sizeIndex = (sizeIndex>=gridWidths.length) ? gridWidths.length-1 : sizeIndex;
        sizeIndex = (sizeIndex<0) ? 0 : sizeIndex;
        int prev = gridWidth;
        gridWidth = gridWidths[sizeIndex];
        gridHeight = gridHeights[sizeIndex];
        portCount = gridWidth*gridHeight;
        
        // Compares the previous width with the new port count. Stepping from 2x2 down to 1x1 gives
        // 2 versus 1 and reapplies the grid, while stepping down again at 1x1 gives 1 versus 1 and
        // falls to the recalc branch.
        if (prev!=portCount)
        {
            setSize(gridWidth, gridHeight);
            if (keepAspect)
            {
                synchronized (host)
                {
                    host.resizeWindows(true);                    
                }
            }
            // Flag -1 makes the next status block a full reset and drops packets until it is sent.
            setFlags(-1);
            resetWindow(-1, -1, 0, 0);
        }
        else if (recalc)
        {
            frameSize = host.getPreferredSize();
            setFlags(-1);
            resetWindow(-1, -1, 0, 0);
        }
	}
	
	@Override
	public synchronized void setKeepAspect(boolean keepRatio)
	{
		keepAspect = keepRatio;
        synchronized (host)
        {
            host.resizeWindows(keepRatio);
        }
	}
	
	@Override
	public synchronized void setSize(int cols, int rows)
	{
	    this.gridWidth = cols;
	    this.gridHeight = rows;
	    this.portCount = gridWidth*gridHeight;
	    // host.setGrid supplies the frame size that runLoop sends in every status block.
	    frameSize = host.setGrid(cols, rows);
	    host.setFocusedWindow(0, this.focusedWindow);
	    // Sleeps 100 ms while holding the lock.
	    JCs9k.sleepQuietly(100);
	}
	
	@Override
	public synchronized void resetWindow(int x, int y, int w, int h)
	{
	}	
	
	@Override
	public void setModes(boolean mode, boolean ratio)
	{
		this.arrayMode = mode;
		this.ratioLocked = ratio;
	}

	@Override
	public boolean isArrayMode()
	{
		return arrayMode;
	}	
	
	@Override
	public boolean isKeepRatio()
	{
		return ratioLocked;
	}

	@Override
	public synchronized void setPaused(boolean pause)
	{
		paused = pause;
	}
	
	@Override
	public synchronized void skip(int amount)
	{
		// Keeps the low 19 bits of flags. A backward skip adds the magnitude and sets bit 0x8000,
		// and a forward skip adds the amount; from 0, skip(-4) gives 0x8004 and skip(4) gives 4.
		int extraBits = flags & 0x7ffff;		
		int extra = extraBits;
		
		if (amount<0) extra = (extra + (-amount)) | 0x00008000;
		else extra += amount;
		
		setFlags(extra);
		resetWindow(0, 0, 0, 0);
	}
	
	private synchronized void buildStatus(int flags, int width, int height, int bpp)
	{
		// Nothing is sent unless array mode is on.
		if (!arrayMode) return;
		
		writePos = 0;
		
		// Block type 2, then columns, rows, window width, window height, flags, width and height,
		// each a 16-bit big-endian value, 16 bytes in all.
		writeShort(packet, writePos, 2);
		// Frame size
		writePos += 2;
		writeShort(packet, writePos, columns);
		writePos += 2;
		writeShort(packet, writePos, rows);
		writePos += 2;
		 // Area size
		writeShort(packet, writePos, windowWidth);
		writePos += 2;
		writeShort(packet, writePos, windowHeight);
		writePos += 2;
		// Various flags
		writeShort(packet, writePos, flags);
		writePos += 2;
		writeShort(packet, writePos, width);
		writePos += 2;
		writeShort(packet, writePos, height);
		writePos += 2;
		
		sendData(packet, writePos);

	}
	
	private synchronized void buildFrame(PortInfo port)
	{
		writePos = 0;		
		// Block type 5 carries the port's portMajor and subIndex1 to subIndex4, 12 bytes in all.
		writeShort(packet, writePos, 5);
		writePos += 2;
		writeShort(packet, writePos, port.portMajor);
		writePos += 2;
		writeShort(packet, writePos, port.subIndex1);
		writePos += 2;
		writeShort(packet, writePos, port.subIndex2);
		writePos += 2;
		writeShort(packet, writePos, port.subIndex3);
		writePos += 2;
		writeShort(packet, writePos, port.subIndex4);
		writePos += 2;
		
		sendData(packet, writePos);		
	}
	
	private synchronized void sendStart()
	{
		writePos = 0;
		// Start and stop are bare two-byte blocks of type 0 and type 1.
		writeShort(packet, writePos, 0);
		sendData(packet, 2);
	}
	
	private synchronized void sendStop()
	{
		writePos = 0;
		writeShort(packet, writePos, 1);
		sendData(packet, 2);
	}
	
	private void writeShort(byte[] packet, int pos, int val)
	{
		// Writes the low 16 bits high byte first: 0x1234 becomes 0x12, 0x34, and -1 becomes 0xFF,
		// 0xFF.
		packet[pos]   = (byte)((val&0xffff)>>8);
		packet[pos+1] = (byte)( val&0x00ff);
	}
	
	public void sendData(byte[] data, int length)
	{
        // Frame layout: a one-byte length (payload plus 2), a zero byte, the 16-bit value 2, then
        // the payload. A 16-byte status block goes out as 20 bytes with length byte 18, and the
        // 50-byte buffer limits the payload to 46 bytes.
        if (length<=0) return;
        
        // writePos is shared with the builders, which have already passed their length in, so it
        // can be reused here.
        writePos = 0;
        sendLength = length+2;
        sendBuffer[writePos] = (byte)sendLength;
        sendBuffer[writePos+1] = (byte)0;
        writePos += 2;
        writeShort(sendBuffer, writePos, 2);
        writePos += 2;
        System.arraycopy(data, 0, sendBuffer, writePos, length);
        writePos += length;
        owner.comm.socket.write(sendBuffer, writePos);
	}
	
}
