/*
 * Turns packets arriving on a video channel into pixels on a LayerManager canvas, and sends mode
 * and viewport messages back to the host connection. processPacket reads a two-byte header, pulls
 * the body through the ChannelDelegate and dispatches on a 3-bit opcode. Tiles go to BlockDecoder,
 * FrameDecoder or JpegDecoder, and whole JPEG frames are gathered in videoBuffer. Dimension
 * packets drive applyResolution, which in turn calls sendFrameHeader and sendResolutionRequest.
 * The tile cursor, lastHeader, resolutionPending and the throughput counters persist across
 * packets, so packets must be fed in stream order, and setCanvas must be called before anything is
 * drawn.
 */
package unnamed;

import com.obterel.javaclient.PixelTerminal;
import com.obterel.javaclient.product.knproduct.BlockDecoder;
import com.obterel.javaclient.product.knproduct.JpegDecoder;
import java.awt.Rectangle;

import javax.swing.JFrame;

public class VideoStreamDecoder
{

    protected JCs9k host;

    /**
     * Holds the array passed to processPacket; every header and body read in that call lands in
     * it, so it must be long enough for the largest read.
     */
    protected byte buffer[];

    /**
     * Tile cursor in tile units; auto-advance packets step it along a row and wrap to the next
     * one, while other packets set it directly.
     */
    public int blockX;

    public int blockY;

    private BlockDecoder transform;

    /**
     * Tile pixel buffer of 2048 ints, created on first use and then reused; it is handed to
     * canvas.setPixels before decoding and to canvas.drawPixels after.
     */
    private int coefficients[] = null;

    private int pixelX;

    private int pixelY;

    private int blockWidth;

    private int blockHeight;

    private int drawX;

    private int drawY;

    FrameDecoder pixelEncoder;

    final int blockSize = 16;

    /**
     * When true, dimension packets still update lastHeader but do not call applyResolution.
     */
    public boolean modeLocked = false;

    /**
     * While set, dimension packets only refresh the status text. It is cleared when the reported
     * dimensions differ from frameWidth and frameHeight, when header byte 9 is zero, or by
     * sendAck.
     */
    private boolean resolutionPending = false;

    /**
     * Last 10-byte dimension header; applyResolution takes the origin from bytes 4 to 7, and it
     * sends a frame header when byte 9 is zero.
     */
    private byte lastHeader[] = new byte[10];

    public VModeData modeData;

    /**
     * Mode last accepted by applyResolution, echoed to the host in sendFrameHeader and
     * sendScreenSize.
     */
    public int frameWidth = 0;

    public int frameHeight = 0;

    public int bitsPerPixel = 0;

    /**
     * Origin sent in every frame header; setScrollState replaces it, clip packets zero it, and
     * applyResolution reloads it from lastHeader on a mode change.
     */
    public int originX = 90;

    public int originY = 22;

    public int clipX;

    public int clipY;

    public int clipWidth;

    public int clipHeight;

    /**
     * Sent as a single byte of the frame header; setCursorVisible sets it to 1 to hide the cursor,
     * and sendScreenSize resets it to 0.
     */
    public int flags = 0;

    LayerManager canvas = null;

    byte keyData[];

    boolean seenDimensions = false;

    byte videoBuffer[] = null;

    /**
     * Capacity of videoBuffer, 640 * 480 * 2 = 614,400 bytes, used for JPEG frames gathered over
     * several packets.
     */
    int bufferSize = 640 * 480 * 2;

    int bufferLength = 0;

    JpegDecoder jpegDecoder = null;

    /**
     * Becomes 1 when a frame boundary is seen; the next drawn tile then invalidates the whole sw
     * by sh area and sets it back to -1.
     */
    int pendingRedraw = -1;

    int frameCount = 0;

    boolean drawCursor = true;

    /**
     * Pixel position of the previous tile; blockChanged is set when a new tile lies left of it or
     * above it.
     */
    int lastPixelX = -1;

    int lastPixelY = -1;

    boolean blockChanged = false;

    Rectangle dirtyRect = null;

    /**
     * Counters added to by processPacket and cleared by updateThroughput at the end of each
     * reporting window.
     */
    int bytesReceived;

    int framesReceived;

    int lastBlockRow;

    long fpsStartTime = 0;

    long fpsNowTime = 0;

    int packetCount = 0;

    long bitsSent = 0;

    /**
     * Length of messageBuffer; sendPacket replaces the array with a larger one when a body plus
     * its two-byte prefix would not fit.
     */
    int bufferCapacity = 300;

    byte messageBuffer[] = new byte[bufferCapacity];

    /**
     * Body scratch shared by sendFrameHeader, sendAck and sendScreenSize; the largest body, 63
     * bytes in secure mode, fits in its 64 bytes.
     */
    byte outBuffer[] = new byte[64];

    /**
     * firstFrame, lastMode and lastBits let sendFrameHeader mark the first header and any later
     * change of the bandwidth settings.
     */
    boolean firstFrame = true;

    int lastMode = 0;

    /**
     * Tolerance sent in the previous frame header, kept so that a change can be flagged.
     */
    int lastQuality = 0;

    int lastBits = -1;

    /**
     * Lets sendResolutionRequest pause for 200 ms on its first pass only.
     */
    boolean resyncDone = false;

    /**
     * Viewport size last reported by sendResolutionRequest, used to skip repeats.
     */
    int lastWidth = -1;

    int lastHeight = -1;

    public VideoStreamDecoder(JCs9k h)
    {
        host = h;

        // Every byte starts as -1 until the first dimension packet overwrites all ten.
        for(int i = 0; i < 10; i++)
            lastHeader[i] = -1;

        transform = new BlockDecoder();
        pixelEncoder = new FrameDecoder();
        jpegDecoder = new JpegDecoder(null);

        // Stored mode settings are loaded when present; otherwise defaults are used.
        modeData = VModeData.load(true);
        if(modeData == null)
            modeData = new VModeData();

        blockX = 0;
        blockY = 0;

        bytesReceived = 0;
        framesReceived = 0;
        lastBlockRow = 0;

        // These 32 bytes are what sendFrameHeader appends in secure mode; setKeyData can replace
        // the array.
        keyData = new byte[32];
        for(int i = 0; i < keyData.length; i++)
        {
            keyData[i] = (byte)i;
        }

        // Allocated up front; the frame path in processPacket allocates it again only if it is
        // null.
        videoBuffer = new byte[bufferSize];
    }

    public void setCanvas(LayerManager c, boolean dc)
    {
        canvas = c;
        drawCursor = dc;
    }

    /**
     * Reports throughput once at least 10 s have passed since the window opened, and the first
     * call only starts the clock. A report divides the counters by the elapsed seconds, then
     * prints and shows "<rate>k,<fps>f,<packets per frame>b". It then clears the counters,
     * restarts the window and returns the rate. Any call made before the window closes returns 0.
     */
    public float updateThroughput()
    {
        if(fpsStartTime == 0)
        {
            fpsStartTime = System.currentTimeMillis();
        } else
        {
            fpsNowTime = System.currentTimeMillis();
            long delta = fpsNowTime - fpsStartTime;
            if(delta >= 10000L)
            {
                float delta_seconds = (float)delta / 1000F;
                // The rate is bytes per second in 1024-byte units, cut rather than rounded to two
                // decimals: 1,000,000 bytes over 10,000 ms gives 97.656…, and 9765.6 truncates to
                // 9765, so the rate is 97.65.
                float kBitsPerSecondF = (float)((int)(((float)bytesReceived / delta_seconds / 1024F) * 100F)) / 100F;
                float fps = (float)((int)(((float)framesReceived / delta_seconds) * 100F)) / 100F;
                int ppf;
                // Guards the division when no frame has completed; otherwise 5000 packets over 250
                // frames gives 20.
                if(framesReceived == 0)
                    ppf = 0;
                else
                    ppf = packetCount / framesReceived;
                String msg = "" + kBitsPerSecondF + "k" + "," + fps + "f" + "," + ppf + "b";
                System.out.println(msg);
                host.mainWindow.toolPanel.setStatusText(msg);
                bytesReceived = 0;
                framesReceived = 0;
                packetCount = 0;
                fpsStartTime = System.currentTimeMillis();
                return kBitsPerSecondF;
            }
        }
        return 0.0F;
    }

    /**
     * Handles one packet whose first two bytes are already in data, reading the rest from c. Every
     * path shown returns true. A failed read (a negative result) just ends processing of the
     * packet, and any state changed before it stays changed.
     */
    public boolean processPacket(ChannelDelegate c, byte data[])
    {
        buffer = data;
        // Header layout: bit 7 of byte 1 is the auto-advance flag, bits 4 to 6 are the opcode, and
        // bits 0 to 1 are the top of a 10-bit body size whose low 8 bits are byte 0. For example,
        // bytes 0x20 0x91 give advance on, op 1 and sz 256 + 32 = 288. Op 4 reads bit 2 of byte 1
        // separately.
        boolean rhDirection = (buffer[1] >>> 7 & 1) > 0;
        int op = (buffer[1] & 0x70) >>> 4;
        int sz = (buffer[1] & 3) << 8 | buffer[0] & 0xff;

        int cw = 0;
        int ch = 0;
        int sw = host.maxSize.width;
        int sh = host.maxSize.height;

        // Only the header is counted here; each case adds its own body bytes.
        bytesReceived += 2;
        // A row lower than the previous packet's row means the cursor has wrapped, so a frame is
        // counted and the next drawn tile repaints the whole screen.
        if(blockY < lastBlockRow)
        {
            framesReceived++;
            lastBlockRow = 0;
            pendingRedraw = 1;
        } else
        {
            lastBlockRow = blockY;
        }

        // With no canvas, cw and ch stay 0, so ops 1 and 3 drop every tile at their bounds check.
        if(canvas != null)
        {
            cw = canvas.getCurrentWidth();
            ch = canvas.getCurrentHeight();
        }

        switch (op)
        {
            // Ops 0 and 5 land here; their body is read and discarded so the stream stays aligned.
            default:
                c.read(buffer, sz);
                return true;

            case 1: // '\001'
                packetCount++;
                // Auto-advance moves one tile right and wraps at cw / 16 columns: with cw = 800
                // there are 50 columns, so column 49 steps to column 0 of the next row.
                if(rhDirection)
                {
                    blockX++;
                    if(blockX >= cw >>> 4)
                    {
                        blockY++;
                        blockX = 0;
                    }
                } else
                {
                    // Explicit position: two body bytes, column then row, each from 0 to 255, read
                    // before the tile data.
                    if(c.read(buffer, 2) < 0)
                        break;
                    blockX = buffer[0] & 0xff;
                    blockY = buffer[1] & 0xff;
                }
                if(c.read(buffer, sz) < 0)
                    break;
                bytesReceived += sz;
                pixelX = blockX << 4;
                pixelY = blockY << 4;
                // The tile's bytes have already been consumed, so a tile outside the canvas is
                // skipped without losing the stream position.
                if((pixelX < 0) || (pixelX >= cw) || (pixelY < 0) || (pixelY >= ch))
                    break;

                if((pixelX >= lastPixelX) && (pixelY >= lastPixelY))
                    blockChanged = false;
                else
                    blockChanged = true;
                lastPixelX = pixelX;
                lastPixelY = pixelY;

                // Edge tiles are clipped: with cw = 1000 and pixelX = 992 the tile is 8 pixels
                // wide.
                blockWidth = 16;
                if(blockWidth > cw - pixelX)
                    blockWidth = cw - pixelX;
                blockHeight = 16;
                if(blockHeight > ch - pixelY)
                    blockHeight = ch - pixelY;
                if(coefficients == null)
                    coefficients = new int[2048];
                canvas.setPixels(pixelX, pixelY, blockWidth, blockHeight, coefficients);
                // BlockDecoder is driven through static init and decode calls; op - 1 is 0 here.
                BlockDecoder.init(coefficients, op - 1, sz, buffer, pixelX, pixelY);
                BlockDecoder.decode();
                if(canvas != null)
                {
                    canvas.drawPixels(pixelX, pixelY, blockWidth, blockHeight, coefficients);
                    // This full repaint was queued by the frame-boundary check above.
                    if(pendingRedraw == 1)
                    {
                        canvas.invalidate(0, 0, sw, sh);
                        pendingRedraw = -1;
                    }
                }
                break;

            // The body is four little-endian 16-bit values: x, y, width and height. For example,
            // bytes 0x20 0x03 give 800.
            case 2: // '\002'
                if(c.read(buffer, 8) < 0)
                    break;
                clipX = (buffer[0] & 0xff) + ((buffer[1] & 0xff) << 8);
                clipY = (buffer[2] & 0xff) + ((buffer[3] & 0xff) << 8);
                clipWidth = (buffer[4] & 0xff) + ((buffer[5] & 0xff) << 8);
                clipHeight = (buffer[6] & 0xff) + ((buffer[7] & 0xff) << 8);
                // A clip packet resets the origin sent in later frame headers.
                originY = 0;
                originX = 0;
                // This runs only when a wait dialog exists. The dialog is closed, and unless it
                // had been visible before, resolutionPending is set and a fresh frame header is
                // sent.
                if(VideoSettingsDialog.getWaitDialog() == null)
                    break;
                VideoSettingsDialog.getWaitDialog().dispose();
                if(VideoSettingsDialog.wasVisibleBefore())
                    break;
                resolutionPending = true;
                sendFrameHeader();
                break;

            // Cursor handling is the same as for op 1; it is followed by one subtype byte and sz -
            // 1 bytes of run-length data, and the whole sz is counted.
            case 3: // '\003'
                packetCount++;
                if(rhDirection)
                {
                    blockX++;
                    if(blockX >= cw >>> 4)
                    {
                        blockY++;
                        blockX = 0;
                    }
                } else
                {
                    if(c.read(buffer, 2) < 0)
                        break;
                    blockX = buffer[0] & 0xff;
                    blockY = buffer[1] & 0xff;
                }
                byte temp[] = new byte[1];
                if(c.read(temp, 1) < 0)
                    break;
                if(c.read(buffer, sz - 1) < 0)
                    break;
                bytesReceived += sz;
                pixelX = blockX << 4;
                pixelY = blockY << 4;
                if((pixelX < 0) || (pixelX >= cw) || (pixelY < 0) || (pixelY >= ch))
                    break;

                if((pixelX >= lastPixelX) && (pixelY >= lastPixelY))
                    blockChanged = false;
                else
                    blockChanged = true;
                lastPixelX = pixelX;
                lastPixelY = pixelY;
                if(canvas == null)
                    break;
                blockHeight = 16;
                if(blockHeight > ch - pixelY)
                    blockHeight = ch - pixelY;
                blockWidth = 16;
                if(blockWidth > cw - pixelX)
                    blockWidth = cw - pixelX;
                // FrameDecoder is reset and pointed at coefficients for each tile, with blockWidth
                // passed as the tile width.
                pixelEncoder.reset();
                if(coefficients == null)
                    coefficients = new int[2048];
                canvas.setPixels(pixelX, pixelY, blockWidth, blockHeight, coefficients);
                pixelEncoder.setTarget(0, 0, blockWidth, coefficients);
                // Subtype 254 selects decodeRle with the arguments true and 0x8000; every other
                // subtype uses decodeRleFlagged.
                short stype = (short)(temp[0] & 0xff);
                if(stype == 254)
                {
                    pixelEncoder.decodeRle(buffer, (short)(sz - 1), (short)256, true, (short)0x8000);
                } else
                {
                    pixelEncoder.decodeRleFlagged(buffer, (short)(sz - 1), (short)256, false, (short)0);
                }
                canvas.drawPixels(pixelX, pixelY, blockWidth, blockHeight, coefficients);
                if(pendingRedraw == 1)
                {
                    canvas.invalidate(0, 0, sw, sh);
                    pendingRedraw = -1;
                }
                break;

            // Op 4 carries JPEG data. It is either a tile, or, when the sub-header marks it so, a
            // piece of a whole frame gathered in videoBuffer.
            case 4: // '\004'
                packetCount++;
                int state = -1;
                // Bit 2 of header byte 1 adds a one-byte sub-header. Its low nibble is the mark,
                // and its high nibble is the length (0 to 15) of the extra bytes that follow. For
                // example, 0x32 gives mark 2 and 3 extra bytes.
                if((buffer[1] & 4) != 0)
                {
                    if(c.read(buffer, 1) < 0)
                        break;
                    byte mark = (byte)(buffer[0] & 0xf);
                    int length = (buffer[0] & 0xf0) >>> 4;
                    if(c.read(buffer, length) < 0)
                        break;
                    bytesReceived += length;
                    int q;
                    switch (mark)
                    {
                        // Marks 7 to 15 end the packet here; marks 5 and 6 fall through to the
                        // tile path.
                        default:
                            return true;

                        case 0: // '\0'
                        case 1: // '\001'
                            // The quality in the first extra byte is applied only when it lies
                            // between 20 and 100 inclusive.
                            q = buffer[0] & 0xff;
                            if(q >= 20 && q <= 100)
                                jpegDecoder.setQuality(q);
                            break;

                        // Mark 2 opens a frame, mark 3 continues it and mark 4 closes it.
                        case 2: // '\002'
                            if(videoBuffer == null)
                                videoBuffer = new byte[bufferSize];
                            bufferLength = 0;
                            state = 0;
                            break;

                        case 3: // '\003'
                            state = 1;
                            break;

                        case 4: // '\004'
                            state = 2;
                            // Checks the last four bytes already gathered, before this packet's
                            // body is added; a mismatch is only printed, and decoding goes on.
                            if(bufferLength >= 4)
                            {
                                int ix = bufferLength - 1;
                                q = videoBuffer[ix - 3] & 0xff;
                                if(videoBuffer[ix - 0] != 33 || videoBuffer[ix - 1] != 67 || videoBuffer[ix - 2] != 101 || q != 135)
                                    System.out.println("tail error");
                            }
                            break;

                        case 5: // '\005'
                        case 6: // '\006'
                            break;
                    }
                }
                if(state >= 0)
                {
                    c.read(buffer, sz);
                    // If the data would not fit while keeping two spare bytes, the whole frame
                    // gathered so far is dropped.
                    if(bufferLength + sz + 2 > videoBuffer.length)
                    {
                        bufferLength = 0;
                        break;
                    }
                    // The leading four bytes of the first chunk are checked; a mismatch is only
                    // printed.
                    if(bufferLength == 0 && sz > 0 && (buffer[0] != 18 || buffer[1] != 52 || buffer[2] != 86 || buffer[3] != 120))
                        System.out.println("Header error");
                    System.arraycopy(buffer, 0, videoBuffer, bufferLength, sz);
                    bufferLength += sz;
                    if(state == 2)
                    {
                        // A closed frame shorter than 8 bytes is discarded.
                        if(bufferLength < 8)
                        {
                            bufferLength = 0;
                            break;
                        }
                        framesReceived++;
                        bytesReceived += bufferLength;
                        // Drops the four leading and four trailing bytes: with bufferLength 100,
                        // bytes 4 to 95 move to 0 to 91.
                        System.arraycopy(videoBuffer, 4, videoBuffer, 0, bufferLength - 8);
                        // The zeroes at bufferLength and bufferLength + 1 stay in bounds because
                        // the size check keeps two bytes spare.
                        videoBuffer[bufferLength + 0] = 0;
                        videoBuffer[bufferLength + 1] = 0;
                        jpegDecoder.setByteOrder(1);
                        // canvas must be set here; its raster receives the whole sw by sh frame.
                        jpegDecoder.decodeFrame(videoBuffer, sw, sh, canvas.getRaster());
                        canvas.invalidate(0, 0, sw, sh);
                        bufferLength = 0;
                    }
                    break;
                }
                // JPEG tile path. In legacy mode a row wraps after cw / 32 columns, so cw = 1024
                // gives 32 columns instead of 64.
                if(rhDirection)
                {
                    blockX++;
                    int modx = 4;
                    if(JCs9k.forceLegacy)
                        modx = 5;
                    if(blockX >= cw >>> modx)
                    {
                        blockY++;
                        blockX = 0;
                    }
                } else
                {
                    if(c.read(buffer, 2) < 0)
                        break;
                    blockX = buffer[0] & 0xff;
                    blockY = buffer[1] & 0xff;
                }
                if(c.read(buffer, sz) < 0)
                    break;
                bytesReceived += sz;
                if(canvas == null)
                    break;
                try
                {
                    jpegDecoder.width = sw;
                    jpegDecoder.height = sh;
                    // Byte order is 2 in full screen, and otherwise 4 in legacy mode or 3; an
                    // empty body keeps whatever order was set before.
                    if(JCs9k.fullScreen)
                        jpegDecoder.setByteOrder(2);
                    else
                    if(sz > 0)
                        if(JCs9k.forceLegacy)
                            jpegDecoder.setByteOrder(4);
                        else
                            jpegDecoder.setByteOrder(3);
                    jpegDecoder.decodeBlock(blockX, blockY, buffer, sz, canvas.getRaster());
                    // When the cursor is not drawn, each tile invalidates its own area: 16 by 16,
                    // or 32 by 8 in legacy mode.
                    if(!drawCursor)
                    {
                        drawX = blockX * 16;
                        drawY = blockY * 16;
                        int dw = 16;
                        int dh = 16;
                        if(JCs9k.forceLegacy)
                        {
                            dw = 32;
                            dh = 8;
                        }
                        canvas.invalidate(drawX, drawY, dw, dh);
                    }
                    if(pendingRedraw == 1)
                    {
                        canvas.invalidate(0, 0, sw, sh);
                        pendingRedraw = -1;
                    }
                }
                catch(Exception e)
                {
                    break;
                }
                break;

            // Ten header bytes: width (bytes 0-1) and height (bytes 2-3), little-endian. Bytes 4
            // to 7 are two 16-bit values that applyResolution uses as the origin. Byte 8 is the
            // colour value and byte 9 a further flag. sz more bytes may follow.
            case 6: // '\006'
                seenDimensions = true;
                if(c.read(buffer, 10) < 0)
                    break;
                int width = (buffer[0] & 0xff) | ((buffer[1] & 0xff) << 8);
                int height = (buffer[2] & 0xff) | ((buffer[3] & 0xff) << 8);
                // A pending request is dropped as soon as the reported size differs from the
                // current mode.
                if(resolutionPending)
                {
                    if(frameWidth != width || frameHeight != height)
                        resolutionPending = false;
                }
                boolean needsRepaint = false;
                if(frameWidth != width || frameHeight != height)
                    needsRepaint = true;
                if((buffer[8] & 0xff) == 58)
                    ;
                // While a request is pending, only the status line is updated; a colour value of
                // 58 is shown as 60, and width 736 as 720.
                if(resolutionPending)
                {
                    int color = buffer[8] & 0xff;
                    if(color == 58)
                        color = 60;
                    if(width == 736)
                    {
                        host.mainWindow.toolPanel.setStatusText("720x" + height + "@" + color + "   ");
                    } else
                    {
                        host.mainWindow.toolPanel.setStatusText("" + width + "x" + height + "@" + color + "   ");
                        // An 80 by 24 report switches the canvas to text rendering through
                        // PixelTerminal.
                        if((width == 80) && (height == 24))
                        {
                            PixelTerminal.getInstance().toPixelWidth(width);
                            PixelTerminal.getInstance().toPixelHeight(height);
                            PixelTerminal.getInstance().setUpdater(new TextScreenUpdater(canvas));
                        }
                    }
                    if(buffer[9] == 0)
                        resolutionPending = false;
                } else
                {
                    // Otherwise byte 8 selects the action. A value of 0 shows the no-signal
                    // notice, and 0xff shows the unsupported-mode notice with bytes 4-5 as the
                    // colour. Any other value applies the mode.
                    for(int i = 0; i < 10; i++)
                        lastHeader[i] = buffer[i];

                    if((lastHeader[8] != 0) && (lastHeader[8] != -1))
                    {
                        if(!modeLocked)
                            applyResolution((lastHeader[0] & 0xff) | ((lastHeader[1] & 0xff) << 8), (lastHeader[2] & 0xff) | ((lastHeader[3] & 0xff) << 8), lastHeader[8] & 0xff, needsRepaint);
                    } else if(lastHeader[8] == 0)
                    {
                        PixelTerminal.getInstance().clearScreen();
                        host.mainWindow.canvasPanel.content.showNoSignal();
                    } else
                    {
                        int w = (lastHeader[0] & 0xff) | ((lastHeader[1] & 0xff) << 8);
                        int h = (lastHeader[2] & 0xff) | ((lastHeader[3] & 0xff) << 8);
                        int color = (lastHeader[4] & 0xff) | ((lastHeader[5] & 0xff) << 8);
                        host.mainWindow.canvasPanel.content.showUnsupportedMode(w, h, color);
                        PixelTerminal.getInstance().clearScreen();
                    }

                }
                // Trailing bytes hold 4-byte entries starting at offset 6. For example, with sz =
                // 14 the entries at 6 and 10 are read, and the loop stops at 14.
                int cindex = 6;
                if(sz > 0)
                    c.read(buffer, sz);
                int op_code = 0;
                while(cindex + 4 <= sz)
                {
                    // Command and parameter are two bytes each, low byte first.
                    int cmd = buffer[cindex + 0] | (buffer[cindex + 1] << 8);
                    int param = buffer[cindex + 2] | (buffer[cindex + 3] << 8);
                    cindex += 4;
                    switch (cmd)
                    {
                        default:
                            break;

                        // A nonzero parameter sets VM state 0; a zero parameter sets state 1.
                        case 1: // '\001'
                            if(param != 0)
                                host.mainWindow.toolPanel.setVmState(0);
                            else
                                host.mainWindow.toolPanel.setVmState(1);
                            break;

                        // Command 6 takes four more bytes as a big-endian int; if they are not all
                        // present, parsing stops.
                        case 6: // '\006'
                            if(cindex + 4 > sz)
                            {
                                cindex = sz;
                                break;
                            }
                            int value = com.obterel.javaclient.SystemUtils.readBigEndianInt(buffer, cindex);
                            cindex += 4;
                            aten.Setting.SettingsRegistry.settingListener.sendIntCommand(-2, value);
                            break;

                        // Index and count come from fixed offsets 12 and 13 of the buffer, not
                        // from the entry. The label is "C" plus the index, with "/count" added
                        // when the count exceeds 1, e.g. "C2/4".
                        case 3: // '\003'
                            host.mainWindow.toolPanel.channelIndex = buffer[12];
                            host.mainWindow.toolPanel.channelCount = buffer[13];
                            host.mainWindow.toolPanel.updateIpLabel();
                            String vi = "C" + buffer[12];
                            if(buffer[13] > 1)
                                vi = vi + "/" + buffer[13];
                            aten.Setting.SettingsRegistry.settingListener.setTextPair(0, host.serverHost, vi);
                            break;

                        // Only the low byte of the parameter is used.
                        case 4: // '\004'
                            int ip = param & 255;
                            host.mainWindow.toolPanel.setVmState(ip);
                            aten.Setting.SettingsRegistry.settingListener.setIntValue(0, ip);
                            break;

                        case 5: // '\005'
                            int level = param & 255;
                            break;
                    }
                }

                break;

            // Lock bits in the second byte are bit 0 scroll, bit 1 num and bit 2 caps; 0x06 turns
            // num and caps on and scroll off.
            case 7: // '\007'
                if(c.read(buffer, 2) < 0)
                    break;
                // 0xED: keyboard lock LED state
                if(buffer[0] == -19)
                {
                    host.mainWindow.toolPanel.videoView.numLock = (buffer[1] & 2) != 0;
                    host.mainWindow.toolPanel.videoView.capsLock = (buffer[1] & 4) != 0;
                    host.mainWindow.toolPanel.videoView.scrollLock = (buffer[1] & 1) != 0;
                    host.mainWindow.toolPanel.videoView.update();
                    if(aten.Setting.SettingsRegistry.keyHandler != null)
                        aten.Setting.SettingsRegistry.keyHandler.setModifierState((buffer[1] & 2) != 0, (buffer[1] & 4) != 0, (buffer[1] & 1) != 0, false, false);
                }
                break;
        }

        return true;
    }

    /**
     * Frames a body as [n & 0xff, cmd, body] and sends it on the video channel; an n of 0 or less
     * sends nothing. The first byte carries only the low 8 bits of n. messageBuffer grows as
     * needed and keeps its larger size afterwards.
     */
    public void sendPacket(byte data[], int n, byte cmd)
    {
        if(n > 0)
        {
            int length = n + 2;
            if(length > bufferCapacity)
            {
                bufferCapacity = length;
                messageBuffer = new byte[bufferCapacity];
            }
            messageBuffer[0] = (byte)(n & 0xff);
            messageBuffer[1] = cmd;
            for(int i = 0; i < n; i++)
                messageBuffer[i + 2] = data[i];

            // Only the first n + 2 bytes are sent, even when messageBuffer is longer.
            host.comm.getVideoChannel().send(messageBuffer, n + 2);
        }
    }

    /**
     * Sends the current mode and video settings as command 96 and applies the JPEG quality
     * locally. The body is 30 bytes, or 63 when AppConfig.secureMode adds the key. It then calls
     * refreshFrameSize, which can block the calling thread for about 600 ms.
     */
    public void sendFrameHeader()
    {
        jpegDecoder.setQuality(modeData.quality);
        // Area values are in 8-pixel units: top 2, width 100 and height 75 invalidate an 800 by
        // 600 region starting at y = 16.
        if(canvas != null)
            canvas.invalidate(0, modeData.areaTop * 8, modeData.areaWidth * 8, modeData.areaHeight * 8);
        int jpegFlags = modeData.bandwidthEnable;
        // Bit 128 marks the first header sent; bit 64 marks a change of bandwidthControl or
        // bandwidthEnable since the previous header.
        if(firstFrame)
        {
            firstFrame = false;
            lastMode = modeData.bandwidthControl;
            lastBits = modeData.bandwidthEnable;
            jpegFlags |= 128;
        } else
        if((modeData.bandwidthControl != lastMode) || (lastBits != modeData.bandwidthEnable))
        {
            lastMode = modeData.bandwidthControl;
            lastBits = modeData.bandwidthEnable;
            jpegFlags |= 64;
        }
        // Four fixed bytes precede the 16-bit fields, and each field is written low byte first.
        outBuffer[0] = 86;
        outBuffer[1] = 14;
        outBuffer[2] = 0;
        outBuffer[3] = 2;
        int index = 4;
        outBuffer[index++] = (byte)(frameHeight & 0xff);
        outBuffer[index++] = (byte)((frameHeight & 0xff00) >>> 8);
        outBuffer[index++] = (byte)(originY & 0xff);
        outBuffer[index++] = (byte)((originY & 0xff00) >>> 8);
        outBuffer[index++] = (byte)(frameWidth & 0xff);
        outBuffer[index++] = (byte)((frameWidth & 0xff00) >>> 8);
        outBuffer[index++] = (byte)(originX & 0xff);
        outBuffer[index++] = (byte)((originX & 0xff00) >>> 8);
        outBuffer[index++] = (byte)(modeData.quality & 0xff);
        outBuffer[index++] = (byte)((modeData.quality & 0xff00) >>> 8);
        outBuffer[index++] = (byte)(bitsPerPixel & 0xff);
        outBuffer[index++] = (byte)((bitsPerPixel & 0xff00) >>> 8);
        outBuffer[index++] = (byte)(jpegFlags & 0xff);
        outBuffer[index++] = (byte)((jpegFlags & 0xff00) >>> 8);
        // The low byte carries 10 minus bandwidthControl (3 becomes 7), while the high byte is
        // taken from bandwidthControl itself.
        outBuffer[index++] = (byte)((10 - modeData.bandwidthControl) & 0xff);
        outBuffer[index++] = (byte)((modeData.bandwidthControl & 0xff00) >>> 8);
        outBuffer[index++] = 88;
        outBuffer[index++] = 69;
        outBuffer[index++] = 0;
        outBuffer[index++] = (byte)flags;
        // Refresh interval in seconds, or 0 when refresh is off.
        if(modeData.refreshEnabled)
        {
            outBuffer[index++] = (byte)(modeData.refreshSeconds & 0xff);
            outBuffer[index++] = (byte)((modeData.refreshSeconds >> 8) & 0xff);
        } else
        {
            outBuffer[index++] = 0;
            outBuffer[index++] = 0;
        }
        // The pair is 1,0 for colour and 0,0 for grayscale.
        if(!modeData.grayscale)
        {
            outBuffer[index++] = 1;
            outBuffer[index++] = 0;
        } else
        {
            outBuffer[index++] = 0;
            outBuffer[index++] = 0;
        }
        // The low byte is the tolerance. The high byte is 64 when advanced settings are hidden and
        // the tolerance changed since the last header. lastQuality is updated either way.
        if(!VideoSettingsDialog.showAdvanced && (lastQuality != modeData.tolerance))
        {
            outBuffer[index + 1] = 64;
            lastQuality = modeData.tolerance;
        } else
        {
            outBuffer[index + 1] = 0;
            lastQuality = modeData.tolerance;
        }
        outBuffer[index] = (byte)(modeData.tolerance);
        index += 2;
        // Secure mode appends a 1 and the first 32 bytes of keyData, which must hold at least 32
        // bytes.
        if(AppConfig.secureMode)
        {
            outBuffer[index++] = 1;
            for(int i = 0; i < 32; i++)
                outBuffer[index++] = keyData[i];

        }
        sendPacket(outBuffer, index, (byte)96);
        refreshFrameSize();
    }

    /**
     * For a decorated frame, resizes by +1, +2 and +1, then back to the original size, with 200 ms
     * sleeps between steps on the calling thread; undecorated frames are left alone. Any
     * exception, including interruption, is printed, and the remaining steps are skipped.
     */
    void refreshFrameSize()
    {
        JFrame frame = JCs9k.getInstance().mainWindow.getActiveFrame();
        if(!frame.isUndecorated())
        {
            int width = frame.getWidth();
            int height = frame.getHeight();
            int x = 1;
            int y = 1;
            try
            {
                frame.setSize(width + x, height + y);
                Thread.sleep(200L);
                frame.setSize(width + 2 * x, height + 2 * y);
                Thread.sleep(200L);
                frame.setSize(width + x, height + y);
                Thread.sleep(200L);
                frame.setSize(width, height);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a two-byte body as command 112 and clears resolutionPending, so the next dimension
     * packet goes down the applying branch.
     */
    public void sendAck()
    {
        outBuffer[0] = 83;
        outBuffer[1] = 0;
        sendPacket(outBuffer, 2, (byte)112);
        resolutionPending = false;
    }

    /**
     * Accepts ten fixed width and height pairs, including the 80 by 24 text size; color is not
     * consulted.
     */
    public boolean isSupportedResolution(int width, int height, int color)
    {
        if((width == 80) && (height == 24))
            return true;
        if((width == 720) && (height == 400))
            return true;
        if((width == 736) && (height == 400))
            return true;
        if((width == 640) && (height == 480))
            return true;
        if((width == 800) && (height == 600))
            return true;
        if((width == 1024) && (height == 768))
            return true;
        if((width == 1152) && (height == 864))
            return true;
        if((width == 1152) && (height == 900))
            return true;
        if((width == 1280) && (height == 1024))
            return true;
        if((width == 1600) && (height == 1200))
            return true;
        return false;
    }

    /**
     * The new values take effect in the next sendFrameHeader.
     */
    public void setScrollState(int x, int y, int f)
    {
        originX = x;
        originY = y;
        flags = f;
    }

    /**
     * The array is stored as given, and sendFrameHeader reads it in secure mode.
     */
    public void setKeyData(byte key[])
    {
        keyData = key;
    }

    /**
     * Sends bitsPerPixel and frameHeight, low byte first, as command 32, then clears flags.
     */
    public void sendScreenSize()
    {
        outBuffer[0] = (byte)(bitsPerPixel & 0xff);
        outBuffer[1] = (byte)((bitsPerPixel >>> 8) & 0xff);
        outBuffer[2] = (byte)(frameHeight & 0xff);
        outBuffer[3] = (byte)((frameHeight >>> 8) & 0xff);
        sendPacket(outBuffer, 4, (byte)32);
        flags = 0;
    }

    /**
     * flags becomes 1 when the cursor is hidden and 0 when it is shown; it reaches the host in the
     * next frame header.
     */
    public void setCursorVisible(boolean vis)
    {
        if(false == vis)
            flags = 1;
        else
            flags = 0;
    }

    /**
     * Packs two 12-bit values into 3 bytes. Byte 0 holds the low 8 bits of width. Byte 1 holds
     * width bits 8-11 in its low nibble and height bits 0-3 in its high nibble. Byte 2 holds
     * height bits 4-11. For example, 1024 by 768 gives 0x00, 0x04, 0x30. Values must stay below
     * 4096 to keep the fields apart. Returns the byte count.
     */
    public static int writeHeaderFields(byte buf[], int offset, int width, int height)
    {
        buf[offset + 0] = (byte)(width & 0xff);
        buf[offset + 1] = (byte)(width >> 8 & 0xff);
        buf[offset + 1] |= (byte)((height & 0xf) << 4);
        buf[offset + 2] = (byte)(height >> 4 & 0xff);
        return 3;
    }

    /**
     * Tells the host the visible viewport and the full view size over the control channel. Nothing
     * is sent before a dimension packet arrives or while the no-signal notice is shown. Unless
     * force is set, a size equal to the last one, or differing only by exactly 2 in height, is
     * skipped. The message is [8, 80, 80, viewport (3 bytes), 81, view (3 bytes)], ten bytes in
     * all.
     */
    public void sendResolutionRequest(boolean force)
    {
        if(!seenDimensions)
            return;
        if(host.mainWindow.canvasPanel.content.noSignal)
            return;
        if(!resyncDone)
        {
            resyncDone = true;
            try
            {
                Thread.sleep(200L);
            }
            catch(InterruptedException e)
            {
                e.printStackTrace();
            }
        }
        byte tempBuffer[] = new byte[10];
        int size = 2;
        tempBuffer[size++] = 80;
        // In each axis, the viewport is the smaller of the view size and the current viewport
        // size.
        int width = Math.min(host.viewSize.width, host.getViewportSize().width);
        int height = Math.min(host.getViewportSize().height, host.viewSize.height);
        if(lastWidth == width)
            if((lastHeight == height) || (Math.abs(lastHeight - height) == 2))
                if(!force)
                    return;
        lastWidth = width;
        lastHeight = height;
        size += writeHeaderFields(tempBuffer, size, width, height);
        tempBuffer[size++] = 81;
        size += writeHeaderFields(tempBuffer, size, host.viewSize.width, host.viewSize.height);
        tempBuffer[0] = (byte)((size - 2) & 0xff);
        tempBuffer[1] = 80;
        host.comm.controlChannel.send(tempBuffer, size);
    }

    /**
     * Applies a mode reported by a dimension packet when isSupportedResolution accepts it; other
     * sizes change nothing. It updates the status text, frameWidth, frameHeight and bitsPerPixel,
     * and the host's maxSize and viewSize. It then resizes the window and notifies the host.
     */
    void applyResolution(int width, int height, int color, boolean needsRepaint)
    {
        int _width = width;
        int _height = height;
        if(isSupportedResolution(width, height, color))
        {
            if(color == 58)
                color = 60;
            // The status line shows width 736 as 720 and colour 58 as 60.
            if(width == 736)
            {
                host.mainWindow.toolPanel.setStatusText("720x" + height + "@" + color + "   ");
            } else if((width == 80) && (height == 24))
            {
                host.mainWindow.toolPanel.setStatusText("" + width + "x" + height + "@" + color + "   ");
                // In text mode, the 80 by 24 character size is converted to pixels for the host
                // sizes, while frameWidth and frameHeight keep 80 and 24.
                width = PixelTerminal.getInstance().toPixelWidth(width);
                height = PixelTerminal.getInstance().toPixelHeight(height);
                PixelTerminal.getInstance().setUpdater(new TextScreenUpdater(canvas));
            } else
            {
                PixelTerminal.getInstance().clearScreen();
                host.mainWindow.toolPanel.setStatusText("" + width + "x" + height + "@" + color + "   ");
            }
            // The origin is reloaded from lastHeader only when the size or colour differs from the
            // current one.
            if((host.maxSize.width != width) || (host.maxSize.height != height) || (bitsPerPixel != color))
            {
                originY = (lastHeader[6] & 0xff) | ((lastHeader[7] & 0xff) << 8);
                originX = (lastHeader[4] & 0xff) | ((lastHeader[5] & 0xff) << 8);
            }
            frameWidth = _width;
            frameHeight = _height;
            bitsPerPixel = color;
            transform.setDeltas(0, 0, 0);
            pixelEncoder.setAdjust(0, 0, 0);
            host.maxSize.width = width;
            host.maxSize.height = height;
            host.viewSize.width = width;
            host.viewSize.height = height;
            // In tunnel mode the view is at least the screen size, and a smaller mode fits the
            // frame to the screen.
            if(JCs9k.useTunnel)
            {
                host.viewSize.width = width >= JCs9k.screenWidth ? width : JCs9k.screenWidth;
                host.viewSize.height = height >= JCs9k.screenHeight ? height : JCs9k.screenHeight;
                if((width < JCs9k.screenWidth) || (height < JCs9k.screenHeight))
                    host.mainWindow.fitFrameToScreen(host.mainWindow.getActiveFrame());
            }
            host.mainWindow.updateSize();
            // A frame header goes out when header byte 9 is zero or the size changed. The
            // resolution request always follows, though it may skip an unchanged size.
            if((lastHeader[9] == 0) || needsRepaint)
                sendFrameHeader();
            sendResolutionRequest(false);
            resolutionPending = true;
            resolutionPending = true;
        }
    }

}
