/*
 * Decodes one channel's video protocol messages into the channel image's raster and sends video
 * control messages back to the device. processMessage reads a two-byte header: bit 7 of byte 1 is
 * a continuation flag, bits 4–6 the message type, and bits 0–1 with byte 0 a 10-bit payload
 * length. It then takes one of two routes: single 16×16 tiles (BlockDecoder, ImageDecoder or the
 * active codec), or framed streams collected in frameBuffer for JpegDecoder, CodecH or CodecK.
 * Each codec helper compares codecType with activeCodec and calls initCodec first, so a codec
 * change takes effect on the next call. Mode reports update the shared VideoMode and push
 * ChannelInfo to the ProductListener, and startVideo, stopVideo, sendResolution and
 * sendDisplaySize build outgoing frames.
 */
package com.obterel.javaclient.product.knproduct;

import com.obterel.javaclient.BladeServer;
import com.obterel.javaclient.ClientContext;
import com.obterel.javaclient.ClientSettings;
import com.obterel.javaclient.ChannelInfo;
import com.obterel.javaclient.DecodedBlockListener;
import com.obterel.javaclient.InputReport;
import com.obterel.javaclient.ProductListener;
import com.obterel.javaclient.ProductProfile;
import com.obterel.javaclient.SystemUtils;
import com.obterel.javaclient.VideoMode;
import com.obterel.javaclient.ViewerFrame;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.WritableRaster;

public class KnVideoDecoder implements DecodedBlockListener {

    /**
     * Decoder for type-3 tiles; processMessage resets it before every tile so no state carries
     * from one tile to the next.
     */
    ImageDecoder dctCodec;
    /**
     * Despite the names, processMessage uses width and height as the current tile column and row,
     * not pixel sizes; the constructor sets both to 0.
     */
    public int width;
    public int height;
    /**
     * Device offsets taken from bytes 4–7 of a mode report; startVideo adds its Point to them and
     * sends the sum.
     */
    int offsetX = 0;
    int offsetY = 0;
    /**
     * Holds one framed codec stream as it arrives; frameLength counts the bytes appended so far,
     * and the guard in processMessage keeps it within frameBufferSize.
     */
    byte[] frameBuffer = null;
    int frameBufferSize = 1638400;
    int frameLength = 0;
    JpegDecoder jpegDecoder = null;
    CodecH codecH = null;
    CodecK codecK = null;
    int lastCodec = -1;
    int sequence = 0;
    /**
     * Start at -1, so the first tile never counts as a jump back; blockChanged is true when a tile
     * lies left of or above the previous one.
     */
    int lastBlockX = -1;
    int lastBlockY = -1;
    boolean blockChanged = false;
    Rectangle dirtyRect = null;
    KNProductImp product;
    ProductListener productListener;
    VideoMode videoMode;
    InputReport userConfig;
    ClientSettings settings;
    boolean bladeSupported;
    /**
     * Set by onEvent; once true, a completed codec frame is reported as an empty rectangle instead
     * of the whole screen.
     */
    boolean regionSent;
    /**
     * Recomputed on every message as two thirds of the 16×16 tile count; for 1024×768 that is
     * 1024*768/256 = 3072 tiles, times 2 / 3 = 2048.
     */
    int blockThreshold;
    boolean videoStarted = false;
    boolean sizeSent = false;

    /**
     * Codec selector: 96 means JpegDecoder, 97 CodecH, 98 CodecK; the constructor replaces this
     * default with 96 or 97, and server option 0 can change it later.
     */
    int codecType = 98;
    /**
     * Codec whose decoder object currently exists; 0 means none yet, which makes the first codec
     * call run initCodec.
     */
    int activeCodec = 0;
    private static final boolean FLAG_BLADE = true;
    private String unusedText = null;
    int decodedFrames = 0;
    /**
     * Set by server options 10 and 11; together with secondaryFlag it decides which end-of-frame
     * subtype (4 or 5) is accepted.
     */
    boolean serverCodecSet = false;
    boolean secondaryFlag = false;
    /**
     * Set to 1 after each completed frame, and to 1 or 2 when a subtype-5 frame end is rejected
     * because of the video width.
     */
    int qualityTier = 0;
    /**
     * 4096-byte staging area for payload slices; every copy into it in processMessage is bounded
     * by a 10-bit length, at most 1023 bytes.
     */
    byte[] scratch = new byte[4096];
    /**
     * Byte count handed to the codec for the current frame; after each decode call it holds
     * whatever the codec returned, and the next chunk's length is added to that.
     */
    int decodedBytes = 0;
    boolean frameStarted = false;
    /**
     * Cached raster for the current framed stream; cleared when a frame completes so the next
     * frame fetches the channel image again.
     */
    WritableRaster raster;
    /**
     * Outgoing frame buffer; sendMessage replaces it with a larger array when a message plus its
     * two header bytes would not fit.
     */
    int messageCapacity = 300;
    byte[] messageBuffer = new byte[messageCapacity];
    /**
     * Reused by startVideo (30 bytes), stopVideo (2) and sendResolution (4) to build outgoing
     * bodies.
     */
    byte[] controlBuffer = new byte[64];
    /**
     * firstStart, configSerial, lastFlagValue and qualitySerial record what startVideo sent last,
     * so it can set the 0x80 first-send and 0x40 changed bits.
     */
    boolean firstStart = true;
    int configSerial = 0;
    int qualitySerial = 0;
    int lastFlagValue = -1;
    /**
     * videoOn is set by startVideo and cleared by stopVideo or a mode change; videoOnCount counts
     * status reports since the last start while video is on.
     */
    boolean videoOn = false;
    int videoOnCount = 0;
    int[] blockSizes = {2, 3, 4, 8, 12, 16, 24, 32};
    boolean paused = false;

    /**
     * Selects codec 97 when ViewerFrame.preferCodecH is set and 96 otherwise, but creates no codec
     * object: activeCodec stays 0, so the first codec call builds one. It also caches the
     * product's listener, VideoMode, InputReport and the stored settings, and allocates the
     * full-size frame buffer.
     */
    public KnVideoDecoder(KNProductImp product) {
        if (ViewerFrame.preferCodecH) {
            this.codecType = 97;
        } else {
            this.codecType = 96;
        }
        this.activeCodec = 0;
        this.product = product;
        this.productListener = product.productlistener;
        this.videoMode = this.product.getVideoMode();
        this.userConfig = this.product.userconfig;
        this.settings = ClientContext.getInstance().getFileStore();
        this.blockDecoder = new BlockDecoder();
        this.dctCodec = new ImageDecoder();
        this.width = 0;
        this.height = 0;
        this.frameBuffer = new byte[this.frameBufferSize];
        this.bladeSupported = this.product.running.hasFeature(ProductProfile.FEATURE_2003);
        this.serverCodecSet = false;
        this.secondaryFlag = false;
        this.statusText = "";
    }

    String getStatusText() {
        return statusText;
    }

    /**
     * True only while codecType is 98, whether or not its CodecK object has been created yet.
     */
    public boolean isNewCodec() {
        if (this.codecType == 98) {
            return true;
        }
        return false;
    }

    /**
     * Reads the blade feature again on every call and sets the codec's mode to 3 with it or 1
     * without it. It then builds a new decoder object of the selected type, so the new decoder
     * starts without any earlier frame state. Recording activeCodec stops the helper methods from
     * calling this again until codecType changes.
     */
    void initCodec() {
        aten.Setting.SettingsRegistry.settingListener.showText(0, "Jpeg create Codec:" + this.codecType);
        this.bladeSupported = product.running.hasFeature(ProductProfile.FEATURE_2003);
        int mode;
        if (!this.bladeSupported) {
            mode = 1;
        } else {
            mode = 3;
        }

        if (this.codecType == 96) {
            jpegDecoder = new JpegDecoder(this);
            jpegDecoder.setByteOrder(mode);
        } else if (this.codecType == 97) {
            this.codecH = new CodecH(this);
            this.codecH.configure(mode);
        } else if (this.codecType == 98) {
            this.codecK = new CodecK(this);
            this.codecK.configure(mode);
        }
        this.activeCodec = this.codecType;
    }

    /**
     * Synchronized because startVideo and the option handler in processMessage both call it; for
     * CodecH and CodecK the level goes in with a second argument of 0.
     */
    synchronized void setQuality(int level) {

        if (this.codecType != this.activeCodec) {
            initCodec();
        }

        if (this.codecType == 96) {
            this.jpegDecoder.setQuality(level);
        } else if (this.codecType == 97) {
            this.codecH.setLevel(level, 0);
        } else if (this.codecType == 98) {
            this.codecK.setLevel(level, 0);
        }
    }

    /**
     * Callers pass 1 at the start of a frame, 2 or 3 before a tile, and initCodec passes 1 or 3,
     * so the chosen codec is reconfigured just before it decodes.
     */
    void setMode(int mode) {
        if (this.codecType != this.activeCodec) {
            initCodec();
        }

        if (this.codecType == 96) {
            this.jpegDecoder.setByteOrder(mode);
        } else if (this.codecType == 97) {
            this.codecH.configure(mode);
        } else if (this.codecType == 98) {
            this.codecK.configure(mode);
        }
    }

    /**
     * Starts a frame decode. The codec is always told to begin at index 4 of data, which skips the
     * four-byte marker that processMessage checks at frameBuffer[0..3]. The codec's return value
     * is stored in decodedBytes and returned to the caller.
     */
    int decodeData(byte[] data, int offset, int length, boolean something, int width, int height, WritableRaster raster) {

        if (this.activeCodec != this.codecType) {
            initCodec();
        }

        if (this.codecType == 96) {
            this.decodedBytes = this.jpegDecoder.startDecode(data, 4, length, false, width, height, raster);
        } else if (this.codecType == 97) {
            this.decodedBytes = this.codecH.decodeData(data, 4, length, false, width, height, raster);
        } else if (this.codecType == 98) {
            this.decodedBytes = this.codecK.decodeData(data, 4, length, false, width, height, raster);
        }

        return this.decodedBytes;
    }

    /**
     * Continues the frame started by decodeData; length is the pending byte count built up in
     * processMessage, and something is true only for the last chunk of a frame.
     */
    int decodeFrame(int length, boolean something, WritableRaster raster) {
        if (this.codecType != this.activeCodec) {
            initCodec();
        }

        if (this.codecType == 96) {
            decodedBytes = this.jpegDecoder.continueDecode(length, something, raster);
        } else if (this.codecType == 97) {
            decodedBytes = this.codecH.decodeFrame(length, something, raster);
        } else if (this.codecType == 98) {
            decodedBytes = this.codecK.decodeFrame(length, something, raster);
        }
        return decodedBytes;
    }

    /**
     * Runs before every codec tile with the full video size; JpegDecoder stores it in width and
     * height, and the other two codecs in regionX and regionY.
     */
    void setDimensions(int x, int y) {
        if (this.codecType != this.activeCodec) {
            initCodec();
        }

        if (this.codecType == 96) {
            this.jpegDecoder.width = x;
            this.jpegDecoder.height = y;
        } else if (this.codecType == 97) {
            this.codecH.regionX = x;
            this.codecH.regionY = y;
        } else if (this.codecType == 98) {
            this.codecK.regionX = x;
            this.codecK.regionY = y;
        }
    }

    /**
     * Returns the tile edge in pixels, which the caller multiplies by the column and row to place
     * the changed rectangle. It is 16, or 8 when CodecK reports flag 0 after decoding. For
     * example, column 5 and row 2 with size 16 give a rectangle at (80, 32) of 16×16.
     */
    int decodeTile(int mode, int x, int y, byte[] data, int length, WritableRaster raster) {
        int blockSize = 16;

        if (this.codecType != this.activeCodec) {
            initCodec();
        }

        if (this.codecType == 96) {
            this.jpegDecoder.decodeBlock(x, y, data, length, raster);
        } else if (this.codecType == 97) {
            this.codecH.decodeTile(mode, x, y, data, length, raster);
        } else if (this.codecType == 98) {
            this.codecK.decodeTile(mode, x, y, data, length, raster);
            if (this.codecK.flag == 0) {
                blockSize = 8;
            }
        }
        return blockSize;
    }

    /**
     * Asks the active codec how many units it has decoded; processMessage compares the result with
     * 1000 after each completed frame.
     */
    int getDecodedCount() {
        int count = 0;

        if (this.codecType != this.activeCodec) {
            initCodec();
        }

        if (this.codecType == 96) {
            count = this.jpegDecoder.getFrameCount();
        } else if (this.codecType == 97) {
            count = this.codecH.getDecodedCount();
        } else if (this.codecType == 98) {
            count = this.codecK.getDecodedCount();
        }

        return count;
    }

    /**
     * Returns 1 only when a codec frame completes and the codec's decoded count is above 1000;
     * every other path returns 0. For example, header bytes 0x20, 0x93 give the continuation flag
     * set, type (0x93 & 0x70) >>> 4 = 1, and length ((0x93 & 3) << 8) | 0x20 = 800.
     */
    public int processMessage(byte[] header, byte[] payload) {
        int msgType;
        int size;
        int rectCount = 0;
        int x, y, w, h;
        boolean extraByte = (((header[1] >>> 7) & 1) > 0) ? true : false;
        msgType = ((header[1] & 0x70) >>> 4);
        int dataLength = ((header[1] & 3) << 8) | header[0] & 0xff;
        int offset = 0;
        int videoWidth = product.getVideoMode().width;
        int videoHeight = product.getVideoMode().height;
        blockThreshold = (videoWidth * videoHeight / 256) * 2 / 3;
        switch (msgType) {
            // Raw tile: the continuation flag means the tile follows the previous one. The column
            // advances and wraps to the next row after videoWidth >>> 4 columns, so for a width of
            // 1024 column 63 is followed by column 0 of the next row.
            case 1:
                if (extraByte) {
                    width++;
                    if (width >= (videoWidth >>> 4)) {
                        height++;
                        width = 0;
                    }
                } else {
                    // Without the flag, the column and row are read from payload[0] and
                    // payload[1], and tile data starts two bytes later.
                    product.readBytes(payload, dataLength, 2);
                    width = payload[0] & 0xff;
                    height = payload[1] & 0xff;
                    offset += 2;
                }
                blockX = width << 4;
                blockY = height << 4;
                // A position outside the screen drops the tile without reporting any rectangle.
                if (blockX < 0 || blockX >= videoWidth || blockY < 0 || blockY >= videoHeight) {
                    break;
                }
                blockChanged = (blockX >= lastBlockX && blockY >= lastBlockY) ? false : true;
                lastBlockX = blockX;
                lastBlockY = blockY;
                // Edge tiles are clipped; with a width of 1000, column 62 starts at x 992 and is 8
                // pixels wide.
                blockWidth = 16;
                if (blockWidth > (videoWidth - blockX)) {
                    blockWidth = videoWidth - blockX;
                }
                blockHeight = 16;
                if (blockHeight > (videoHeight - blockY)) {
                    blockHeight = videoHeight - blockY;
                }
                // Allocated once and shared by the type-1 and type-3 paths; 2048 ints hold a full
                // 16×16 tile of 256 pixels with room to spare.
                if (blockBuffer == null) {
                    blockBuffer = new int[2048];
                }
                raster = this.productListener.getChannelImage(product.id).getRaster();

                // The current pixels are read first so the decoder can work on the tile in place;
                // the result is written back and reported as changed.
                SystemUtils.readRasterRegion(raster, blockX, blockY, blockWidth, blockHeight, blockBuffer);
                System.arraycopy(payload, offset, scratch, 0, dataLength);
                BlockDecoder.init(blockBuffer, (msgType - 1), dataLength, scratch, blockX, blockY);
                BlockDecoder.decode();

                SystemUtils.writeRasterRegion(raster, blockX, blockY, blockWidth, blockHeight, blockBuffer);

                this.productListener.onVideoRectChanged(product.id, blockX, blockY, blockWidth, blockHeight, true);
                break;
            // A length of 0 means the eight-byte block is fetched into scratch here; the four
            // little-endian 16-bit values are decoded, then offsets reset, the listener is told
            // the channel was selected and video is restarted.
            case 2:
                if (dataLength == 0) {
                    product.readBytes(scratch, 8);
                }
                x = ((scratch[0] & 0xff) + ((scratch[1] & 0xff) << 8));
                y = ((scratch[2] & 0xff) + ((scratch[3] & 0xff) << 8));
                w = ((scratch[4] & 0xff) + ((scratch[5] & 0xff) << 8));
                h = ((scratch[6] & 0xff) + ((scratch[7] & 0xff) << 8));

                offsetY = 0;
                offsetX = 0;
                productListener.onChannelSelected(product.id);
                product.startVideo(null);
                break;
            // ImageDecoder tile: the position works as in type 1, then one flag byte selects the
            // decoder, so the tile data is dataLength - 1 bytes long.
            case 3:
                if (extraByte) {
                    width++;
                    if (width >= (videoWidth >>> 4)) {
                        height++;
                        width = 0;
                    }
                } else {
                    product.readBytes(payload, dataLength, 2);
                    width = payload[0] & 0xff;
                    height = payload[1] & 0xff;
                    offset += 2;
                }
                byte[] compression = new byte[1];
                compression[0] = payload[offset];
                offset++;
                System.arraycopy(payload, offset, scratch, 0, dataLength - 1);
                blockX = width << 4;
                blockY = height << 4;
                if (blockX < 0 || blockX >= videoWidth || blockY < 0 || blockY >= videoHeight) {
                    break;
                }
                blockChanged = (blockX >= lastBlockX && blockY >= lastBlockY) ? false : true;
                lastBlockX = blockX;
                lastBlockY = blockY;
                blockHeight = 16;
                if (blockHeight > (videoHeight - blockY)) {
                    blockHeight = videoHeight - blockY;
                }
                blockWidth = 16;
                if (blockWidth > (videoWidth - blockX)) {
                    blockWidth = videoWidth - blockX;
                }
                dctCodec.reset();
                if (blockBuffer == null) {
                    blockBuffer = new int[2048];
                }
                raster = this.productListener.getChannelImage(product.id).getRaster();

                SystemUtils.readRasterRegion(raster, blockX, blockY, blockWidth, blockHeight, blockBuffer);

                dctCodec.setTarget(0, 0, blockWidth, blockBuffer);
                short flag = (short) (compression[0] & 0xff);
                // Flag 254 selects decodeCompressed with 0x8000; any other value selects
                // decodeRleVariant; both get 256 values for the 16×16 tile.
                if (flag == 254) {
                    dctCodec.decodeCompressed(scratch, (short) (dataLength - 1), (short) 256,
                            true, (short) (0x8000));
                } else {
                    dctCodec.decodeRleVariant(scratch, (short) (dataLength - 1), (short) 256,
                            false, (short) 0);
                }

                SystemUtils.writeRasterRegion(raster, blockX, blockY, blockWidth, blockHeight, blockBuffer);

                this.productListener.onVideoRectChanged(product.id, blockX, blockY, blockWidth, blockHeight, true);
                break;
            // Framed codec data. When bit 2 of header[1] is set, a control byte follows: its low
            // nibble is a subtype and its high nibble a count of extra bytes. For example, 0x12
            // gives subtype 2 with one extra byte. dataLength grows as these bytes are fetched, so
            // later slicing covers them.
            case 4:
                int subcode = -1;
                byte headerLength;
                int headerOffset;

                if ((header[1] & 4) != 0) {
                    product.readBytes(payload, dataLength, 1);
                    dataLength++;
                    headerLength = (byte) (payload[0] & 15);
                    headerOffset = (payload[0] & 0xf0) >>> 4;
                    offset++;
                    product.readBytes(payload, dataLength, headerOffset);
                    dataLength += headerOffset;
                    System.arraycopy(payload, offset, scratch, 0, headerOffset);
                    offset += headerOffset;

                    switch (headerLength) {
                        case 0:
                        case 1:
                            // Subtypes 0 and 1 carry a quality byte; only values 20 to 100 are
                            // applied, and like subtype 6 and the case without bit 2, they then go
                            // on to the tile path below.
                            int q = scratch[0] & 0xff;

                            if (q >= 20 && q <= 100) {
                                setQuality(q);
                            }
                            break;
                        case 2:
                            // Subtype 2 starts a new frame: counters reset and subcode 0 makes the
                            // bytes below the first chunk.
                            if (frameBuffer == null) {
                                frameBuffer = new byte[frameBufferSize];
                            }
                            subcode = 0;
                            frameLength = 0;
                            decodedBytes = 0;
                            frameStarted = false;
                            break;

                        case 3:
                            subcode = 1;
                            break;

                        case 4:
                        case 5:
                            // Subtypes 4 and 5 end a frame. Before any server codec option, either
                            // is accepted. After one, subtype 5 is accepted only with
                            // secondaryFlag and a width other than 0 or 80, and subtype 4 only
                            // without it. A rejected end returns 0 and leaves the buffered frame
                            // in place.
                            boolean accept = false;
                            if (serverCodecSet == false) {
                                accept = true;
                            } else if (serverCodecSet == true && secondaryFlag == true
                                    && (headerLength == 5)) {
                                accept = true;
                                if (videoMode.width == 0) {
                                    qualityTier = 2;
                                    accept = false;
                                } else if (videoMode.width == 80) {
                                    qualityTier = 1;
                                    accept = false;
                                }
                            } else if (serverCodecSet == true && secondaryFlag == false
                                    && headerLength == 4) {
                                accept = true;
                            }
                            if (accept) {
                                subcode = 2;
                                // the buffered frame should end with the bytes 87 65 43 21
                                if (frameLength >= 4) {
                                    // A mismatch of the last four buffered bytes is only printed;
                                    // the frame is still completed below.
                                    int len = frameLength - 1;
                                    int idx1 = frameBuffer[len - 3] & 0xff;
                                    if (!(frameBuffer[len - 0] == 0x21
                                            && frameBuffer[len - 1] == 0x43
                                            && frameBuffer[len - 2] == 0x65
                                            && idx1 == 0x87)) {
                                        System.out.println("tail error");
                                    }
                                }
                                break;
                            } else {
                                return 0;
                            }
                        case 6:
                            break;

                        default:
                            return 0;
                    }
                }
                // The rest of this message, from offset to dataLength, is appended to frameBuffer;
                // if it would not fit, the partial frame is dropped. For example, frameLength
                // 1638000 plus 500 bytes exceeds 1638400, so it resets.
                if (subcode >= 0) {
                    int len = dataLength - offset;
                    System.arraycopy(payload, offset, scratch, 0, len);
                    offset = dataLength;
                    if (len < 0 || frameLength < 0 || len > frameBuffer.length - frameLength) {
                        frameLength = 0;
                        frameStarted = false;
                        break;
                    }
                    System.arraycopy(scratch, 0, frameBuffer, frameLength, len);

                    // The marker is checked at the buffer start on every chunk, so a stream whose
                    // first chunk lacks 12 34 56 78 is discarded chunk by chunk.
                    if (frameBuffer[0] == 0x12 && frameBuffer[1] == 0x34
                            && frameBuffer[2] == 0x56 && frameBuffer[3] == 0x78) {
                        frameLength += len;
                        // Decoding begins once more than the four marker bytes are buffered: the
                        // first chunk sets mode 1 and starts the codec.
                        if (frameLength > 4) {
                            if (raster == null) {
                                raster = this.productListener.getChannelImage(product.id).getRaster();
                            }
                            if (frameStarted == false) {
                                frameStarted = true;
                                decodedBytes = decodedBytes + len;
                                setMode(1);
                                decodedBytes = decodeData(frameBuffer, 4, decodedBytes, false, videoWidth, videoHeight, raster);
                            } else {
                                decodedBytes = decodedBytes + len;
                                boolean mode;
                                if (subcode == 2) {
                                    mode = true;
                                } else {
                                    mode = false;
                                }
                                // Later chunks are batched: the codec runs at frame end or once
                                // 8192 bytes are pending. From a pending count of 0, 1000-byte
                                // chunks trigger it on the ninth chunk (9000).
                                if (mode || decodedBytes >= 8192) {
                                    decodedBytes = decodeFrame(decodedBytes, mode, raster);
                                } else {
                                    break;
                                }
                            }
                        }
                        // At frame end, the whole screen is reported unless onEvent has set
                        // regionSent, in which case an empty rectangle is sent. State is cleared
                        // so the next subtype 2 starts fresh.
                        if (subcode == 2) {
                            if (regionSent == false) {
                                this.productListener.onVideoRectChanged(product.id, 0, 0, videoWidth, videoHeight, true);
                            } else {
                                this.productListener.onVideoRectChanged(product.id, 0, 0, 0, 0, true);
                            }
                            frameLength = 0;
                            raster = null;
                            decodedBytes = 0;
                            frameStarted = false;
                            int decodedCount = getDecodedCount();
                            qualityTier = 1;
                            if (decodedCount > 1000) {
                                rectCount = 1;
                            }
                        }
                        break;
                    } else {
                        frameLength = 0;
                        frameStarted = false;
                        break;
                    }
                }
                // Codec tile path, reached when no frame subcode was set. The continuation flag
                // advances the column as in type 1; otherwise two position bytes follow, plus a
                // third format byte for CodecK.
                int format = 32;
                if (extraByte) {
                    width++;
                    int i = 4;
                    aten.Setting.SettingsRegistry.settingListener.showText(0, "unitHeir");
                    if (width >= (videoWidth >>> i)) {
                        height++;
                        width = 0;
                    }
                } else {
                    product.readBytes(payload, dataLength, 2);
                    dataLength += 2;
                    scratch[0] = payload[offset];
                    scratch[1] = payload[offset + 1];
                    offset += 2;
                    if (codecType == 98) {
                        scratch[2] = payload[offset];
                        offset++;
                        width = scratch[0] & 0xff;
                        height = scratch[1] & 0xff;
                        format = scratch[2] & 0xff;
                    } else {
                        // For codecs 96 and 97, the low 7 bits of each byte give the column and
                        // row, and their top bits form the format. For example, bytes 0x85, 0x03
                        // give column 5, row 3 and format 2.
                        width = scratch[0] & 0x7f;
                        height = scratch[1] & 0x7f;
                        format = ((((scratch[0] & 0xff) >> 6) & 0x02)
                                | (((scratch[1] & 0xff) >> 7) & 0x01));
                    }
                }
                System.arraycopy(payload, offset, scratch, 0, dataLength - offset);
                // Zeroes scratch[len+1] through scratch[len+8] after the copied tile data, so
                // bytes from an earlier, longer message do not sit in those positions.
                scratch[dataLength - offset + 1] = 0;
                scratch[dataLength - offset + 2] = 0;
                scratch[dataLength - offset + 3] = 0;
                scratch[dataLength - offset + 4] = 0;
                scratch[dataLength - offset + 5] = 0;
                scratch[dataLength - offset + 6] = 0;
                scratch[dataLength - offset + 7] = 0;
                scratch[dataLength - offset + 8] = 0;
                int len = dataLength - offset;
                setDimensions(videoWidth, videoHeight);

                // Without the blade feature the codec uses mode 2; with it, mode 3 is set only for
                // non-empty data, otherwise the previous mode stays.
                if (bladeSupported == false) {
                    setMode(2);
                } else if (len > 0) {
                    setMode(3);
                }

                raster = this.productListener.getChannelImage(product.id).getRaster();
                size = decodeTile(format, width, height, scratch, len, raster);
                decodedFrames++;

                // Tiles are reported one by one only until flushPending sets sizeSent; after that,
                // decodedFrames counts them and flushPending reports the whole screen once.
                if (sizeSent == false) {
                    this.productListener.onVideoRectChanged(product.id, width * (size), height * (size), size, size, true);
                }
                raster = null;
                break;
            // Mode report: ten bytes give the width (0–1), height (2–3), x offset (4–5) and y
            // offset (6–7) as little-endian values, then a depth byte (8) and a status byte (9).
            case 6:
                product.readBytes(payload, dataLength, 10);
                System.arraycopy(payload, offset, scratch, 0, 10);
                offset += 10;
                int w1 = scratch[0] & 0xff | (scratch[1] & 0xff) << 8;
                int h1 = scratch[2] & 0xff | (scratch[3] & 0xff) << 8;
                int depth1 = scratch[8] & 0xff;

                ClientContext.getInstance().getSession().logInfo("" + w1 + "x" + h1 + "@" + depth1 + ", status:" + scratch[9] + ", videoOn: " + videoOn + ", videoOnCount: " + videoOnCount);
                aten.Setting.SettingsRegistry.settingListener.showText(0, "" + w1 + "x" + h1 + "@" + depth1 + ", status:" + scratch[9] + ", videoOn: " + videoOn + ", videoOnCount: " + videoOnCount);
                // On any change, the raw depth is kept in extra, 58 is treated as 60 from here on,
                // and width, height and depth are cleared to 0. They are filled in again only for
                // a supported depth other than 0 and 255. Depth 0 notifies the listener with the
                // cleared mode; an unsupported depth leaves it cleared without notice.
                if (videoMode.width != w1 || videoMode.height != h1 || videoMode.extra != depth1) {
                    videoMode.extra = depth1;
                    if (depth1 == 58) {
                        depth1 = 60;
                    }
                    videoOn = false;
                    videoMode.height = videoMode.width = 0;
                    videoMode.depth = videoMode.height;
                    if (depth1 != 0 && depth1 != 255) { // Ignore bogus mode
                        if (isSupportedMode(w1, h1, depth1)) {
                            offsetY = (scratch[6] & 0xff)
                                    | ((scratch[7] & 0xff) << 8);
                            offsetX = (scratch[4] & 0xff)
                                    | ((scratch[5] & 0xff) << 8);
                            videoMode.width = w1;
                            videoMode.height = h1;
                            videoMode.depth = depth1;
                            if (product.isVideoStart()) {
                                startVideo(null);
                                sendDisplaySize(false);
                            }
                            this.productListener.onVideoModeChanged(product.id, videoMode);
                        }
                    } else if (depth1 == 0) {
                        this.productListener.onVideoModeChanged(product.id, videoMode);
                    }
                }
                // With status 0 and video started, reports while videoOn is set are counted. The
                // fourth one, with the count at 3, resends the start request, which resets the
                // count. When videoOn is off, for example after stopVideo or a mode change, the
                // request is resent at once.
                if (videoMode.width > 0 && depth1 > 0 && scratch[9] == 0 && product.isVideoStart()) {
                    if (videoOn == true && videoOnCount < 3) {
                        videoOnCount++;
                    } else {
                        offsetY = (scratch[6] & 0xff)
                                | ((scratch[7] & 0xff) << 8);
                        offsetX = (scratch[4] & 0xff)
                                | ((scratch[5] & 0xff) << 8);

                        startVideo(null);
                        sendDisplaySize(false);
                    }
                }
                // Options follow the mode block: each has a little-endian 16-bit code and value,
                // and some codes take further bytes after those four. oldUserConfig is a copy,
                // used after the loop to detect a flag change.
                int optionOffset = 2;
                InputReport oldUserConfig = new InputReport(userConfig);
                int locationOffset = 0;
                while (optionOffset < dataLength) { // Decode options
                    System.arraycopy(payload, offset, scratch, 0, dataLength);
                    int opCode = (scratch[optionOffset] & 0xff) | ((scratch[optionOffset + 1] & 0xff) << 8);
                    int opVal = (scratch[optionOffset + 2] & 0xff) | ((scratch[optionOffset + 3] & 0xff) << 8);
                    optionOffset += 4;
                    aten.Setting.SettingsRegistry.settingListener.showText(0, "op:" + opCode + ", value:" + opVal);
                    switch (opCode) {
                        case 0: // Set codec
                            aten.Setting.SettingsRegistry.settingListener.showText(0, "server codec:" + opVal);
                            // Only 96, 97 and 98 are accepted; a different codec is built at once,
                            // not on its next use.
                            if ((opVal == 96 || opVal == 97 || opVal == 98)
                                    && this.codecType != opVal) {
                                this.codecType = opVal;
                                initCodec();
                            }
                            break;

                        case 1: // Set user flags
                            // The value is inverted: a non-zero value clears the flags to 0, and
                            // zero sets them to 1.
                            if (opVal != 0) {
                                userConfig.flags = 0;
                            } else {
                                userConfig.flags = 1;
                            }
                            break;

                        case 3:
                            ChannelInfo info = new ChannelInfo();
                            // The value's high byte and low byte are reported separately under
                            // info kind 6.
                            info.value = (opVal >> 8) & 0xFF;
                            info.subValue = opVal & 0xFF;
                            this.productListener.onChannelInfo(product.id, 6, info);

                            break;

                        case 4:
                            ChannelInfo info2 = new ChannelInfo();
                            info2.value = clampQuality(opVal & 255);
                            this.productListener.onChannelInfo(product.id, 4, info2);

                            break;

                        case 5:
                            int rival = opVal & 255;
                            ChannelInfo info3 = new ChannelInfo();
                            info3.value = rival;
                            this.productListener.onChannelInfo(product.id, 9, info3);
                            break;

                        case 6:
                            // A big-endian int follows the option header; it is kept in
                            // locationOffset for a later code 7 and reported unless it is -1.
                            locationOffset = SystemUtils.readBigEndianInt(scratch, optionOffset);
                            optionOffset += 4;
                            ChannelInfo info4 = new ChannelInfo();
                            info4.value = locationOffset;
                            if (locationOffset != -1) {
                                this.productListener.onChannelInfo(product.id, 11, info4);
                            }
                            break;

                        case 7:
                            // Reads opVal bytes of text. When the second byte of locationOffset is
                            // not 255, an existing "] " prefix is removed and a one-based tag is
                            // built. For example, 0x0002FFFF gives parts 0, 2, 255, 255 and the
                            // tag "[01-03] ".
                            String note = SystemUtils.decodeTextBytes(scratch, optionOffset, opVal);
                            int part1 = (locationOffset >> 24) & 0xff;
                            int part2 = (locationOffset >> 16) & 0xff;
                            int part3 = (locationOffset >> 8) & 0xff;
                            int part4 = locationOffset & 0xff;
                            if (((locationOffset >> 16) & 0xff) != 255) {
                                int pos = note.indexOf("] ");
                                if (pos >= 0) {
                                    note = note.substring(pos + 2);
                                }
                                int[] array = {part1, part2, part3, part4};
                                String noteTag = String.format("[%02d-%02d", array[0] + 1, array[1] + 1);
                                if (array[2] != 255) {
                                    noteTag += String.format("-%02d", array[2] + 1);
                                }
                                if (array[3] != 255) {
                                    noteTag += String.format("-%02d", array[3] + 1);
                                }
                                noteTag += "] ";
                                String locationNote = noteTag + note;
                            }
                            optionOffset += opVal;
                            break;

                        case 8:
                            String authUser = SystemUtils.decodeTextBytes(scratch, optionOffset, opVal);
                            optionOffset += opVal;
                            break;

                        case 9:
                            optionOffset += 8;
                            break;

                        // Codes 8, 9 and 10 only skip their extra bytes (opVal, 8 and opVal); code
                        // 10 also records that the server has sent codec settings.
                        case 10:
                            serverCodecSet = true;

                            optionOffset += opVal;
                            break;

                        case 11: // Set quality
                            serverCodecSet = true;
                            setQuality(opVal);
                            break;

                        case 12:
                            break;

                        case 13:
                            String osdText = "";
                            // A big-endian 16-bit text length follows; the text is read only when
                            // opVal is non-zero, and the value goes out with bit 0x8000 set.
                            int osdLength = SystemUtils.readBigEndianShort(scratch, optionOffset);
                            optionOffset += 2;
                            if (opVal != 0) {
                                osdText = SystemUtils.decodeTextBytes(scratch, optionOffset, osdLength);
                                optionOffset += osdLength;
                            }
                            aten.Setting.SettingsRegistry.settingListener.setValueWithText(0, (opVal | 0x8000), osdText);
                            break;

                        case 14:
                            int usageLevel = clampQuality(opVal & 255);
                            ChannelInfo info5 = new ChannelInfo();
                            info5.value = usageLevel;
                            this.productListener.onChannelInfo(product.id, 13, info5);
                            break;

                        // An unknown code ends parsing, because its extra length is unknown.
                        default:
                            optionOffset = dataLength;
                            break;
                    }
                }

                // The listener hears about the input flags only when an option changed them in
                // this message.
                if (oldUserConfig.flags != userConfig.flags) {
                    ChannelInfo info6 = new ChannelInfo();
                    info6.config = userConfig;
                    this.productListener.onChannelInfo(product.id, 1, info6);
                }
                break;
            case 7:
                // Byte -19 (0xED) announces feature states; the five booleans come from bits 1, 2,
                // 0, 3 and 4 of the second byte, in that order.
                if (payload[0] == -19) {
                    this.product.productlistener.onFeatureChanged(product.id, (payload[1] & 2) != 0, (payload[1] & 4) != 0, (payload[1] & 1) != 0, (payload[1] & 8) != 0, (payload[1] & 16) != 0);
                }
                break;
            // Any other type is printed and returns 0 without reading its payload.
            default:
			{
				System.out.println("==========================Unknow message type" + msgType);
				return 0;
			}
        }
        return rectCount;
    }

    /**
     * Every path returns level as given, so values outside 0..5 pass through too.
     */
    int clampQuality(int level) {
        switch (level) {
            case 0:
                level = 0;
                break;
            case 1:
                level = 1;
                break;
            case 2:
                level = 2;
                break;
            case 3:
                level = 3;
                break;
            case 4:
                level = 4;
                break;
            case 5:
                level = 5;
                break;
            default:
                break;
        }
        return level;
    }

    /**
     * Like clampQuality, returns level unchanged for every input.
     */
    int mapLevel(int level) {
        switch (level) {
            case 1:
                level = 1;
                break;
            case 2:
                level = 2;
                break;
            case 3:
                level = 3;
                break;
            case 4:
                level = 4;
                break;
            case 5:
                level = 5;
                break;
            default:
                break;
        }
        return level;
    }

    /**
     * Frames a body as a length byte, a command byte in count, then the body. A zero or negative
     * index sends nothing, and only the low 8 bits of index are stored. For example, startVideo's
     * 30 bytes go out as 30, 96 and then the body, 32 bytes in total.
     */
    public void sendMessage(byte[] data, int index, byte count) {
        if (index > 0) {
            if (index + 2 > messageCapacity) {
                messageCapacity = index + 2;
                messageBuffer = new byte[messageCapacity];
            }
            messageBuffer[0] = (byte) (index & 255);
            messageBuffer[1] = count;
            for (int j = 0; j < index; j++) {
                messageBuffer[j + 2] = data[j];
            }
            product.sendBytes(messageBuffer, 0, index + 2);
        }
    }

    /**
     * Reports the whole screen once if tiles were decoded since the last flush, then sets sizeSent
     * so later tiles are no longer reported one by one.
     */
    void flushPending() {
        int videoWidth = product.getVideoMode().width;
        int videoHeight = product.getVideoMode().height;
        if (productListener != null & decodedFrames > 0) {
            this.productListener.onVideoRectChanged(product.id, 0, 0, videoWidth, videoHeight, true);
            decodedFrames = 0;
        }
        sizeSent = true;
    }

    /**
     * Sends the start request with command 96. The offset is shifted by p when one is given and
     * marked as changed only if that moved it; the sum is stored, so repeated calls build up the
     * shift.
     */
    public void startVideo(Point p) {
        ClientContext.getInstance().getSession().logInfo("In start video, send video on");
        videoStarted = true;
        videoOn = true;
        videoOnCount = 0;
        int xOffset = offsetX;
        int yOffset = offsetY;
        if (p != null) {
            xOffset += p.x;
            yOffset += p.y;
        }
        boolean offsetChanged = offsetX != xOffset || offsetY != yOffset;
        offsetX = xOffset;
        offsetY = yOffset;

        int level = 0;
        // the settings keep the level 0..7 of the video settings; the device takes 25..95, which
        // JpegDecoder.applyQuality turns back into the level
        int quality = 25 + 10 * settings.getVideoQuality();
        // A stored setting of 3 gives 55, and 7 gives 95; any result outside 25..95 is clamped, so
        // 8 also gives 95.
        if (quality < 25) {
            quality = 25;
        }
        if (quality > 95) {
            quality = 95;
        }
        level = quality;

        setQuality(level);
        int fmtSerial = 0;
        // Bit 0 tells whether color depth is enabled. The first call adds 0x80, and later calls
        // add 0x40 only when the color depth value or this bit changed since the last send.
        if (settings.isColorDepthEnable()) {
            fmtSerial = 1;
        } else {
            fmtSerial = 0;
        }
        if (firstStart) {
            configSerial = settings.getColorDepthValue();
            lastFlagValue = fmtSerial;
            fmtSerial |= 0x80;
        } else if (settings.getColorDepthValue() != configSerial || lastFlagValue != fmtSerial) {
            configSerial = settings.getColorDepthValue();
            lastFlagValue = fmtSerial;
            fmtSerial |= 0x40;
        }
        // Body layout: bytes 86, 14, 0, 2, then little-endian 16-bit height, y offset, width, x
        // offset, quality, depth and format flags. Next come (10 - color depth) as a low byte with
        // the depth's own high byte, then 88, 69, 0 and the offset-changed flag.
        int pos = 0;
        controlBuffer[pos++] = 86;
        controlBuffer[pos++] = 14;
        controlBuffer[pos++] = 0;
        controlBuffer[pos++] = 2;
        controlBuffer[pos++] = (byte) (videoMode.height & 255);
        controlBuffer[pos++] = (byte) ((videoMode.height & 65280) >>> 8);
        controlBuffer[pos++] = (byte) (yOffset & 255);
        controlBuffer[pos++] = (byte) ((yOffset & 65280) >>> 8);
        controlBuffer[pos++] = (byte) (videoMode.width & 255);
        controlBuffer[pos++] = (byte) ((videoMode.width & 65280) >>> 8);
        controlBuffer[pos++] = (byte) (xOffset & 255);
        controlBuffer[pos++] = (byte) ((xOffset & 65280) >>> 8);
        controlBuffer[pos++] = (byte) (level & 255);
        controlBuffer[pos++] = (byte) ((level & 65280) >>> 8);
        controlBuffer[pos++] = (byte) (videoMode.depth & 255);
        controlBuffer[pos++] = (byte) ((videoMode.depth & 65280) >>> 8);
        controlBuffer[pos++] = (byte) (fmtSerial & 255);
        controlBuffer[pos++] = (byte) ((fmtSerial & 65280) >>> 8);
        controlBuffer[pos++] = (byte) (10 - settings.getColorDepthValue() & 255);
        controlBuffer[pos++] = (byte) ((settings.getColorDepthValue() & 65280) >>> 8);
        controlBuffer[pos++] = 88;
        controlBuffer[pos++] = 69;
        controlBuffer[pos++] = 0;
        controlBuffer[pos++] = (byte) (offsetChanged ? 1 : 0);
        // The refresh interval goes out little-endian when refresh is enabled, otherwise as 0; the
        // grayscale pair is 0 for grayscale and 1 for color.
        if (settings.isEnableRefresh()) {
            controlBuffer[pos++] = (byte) (settings.getRefreshTimeInterval() & 255);
            controlBuffer[pos++] = (byte) ((settings.getRefreshTimeInterval() >> 8) & 255);
        } else {
            controlBuffer[pos++] = 0;
            controlBuffer[pos++] = 0;
        }

        if (settings.isGrayScale()) {
            controlBuffer[pos++] = 0;
            controlBuffer[pos++] = 0;
        } else {
            controlBuffer[pos++] = 1;
            controlBuffer[pos++] = 0;
        }

        // the tolerance value comes first, its change flag second
        int quality_num = settings.getVideoTolerance();
        // The change flag 64 is sent only after the first start and only when the tolerance
        // differs from the last value sent; the stored value is updated in both cases.
        if (!firstStart && qualitySerial != quality_num) {
            controlBuffer[pos + 1] = 64;
            qualitySerial = quality_num;
        } else {
            controlBuffer[pos + 1] = 0;
            qualitySerial = quality_num;
        }
        controlBuffer[pos] = (byte) (quality_num);
        pos += 2;
        sendMessage(controlBuffer, pos, (byte) 96);
        // Cleared after the first send, so later sends use the 0x40 changed bits instead of 0x80.
        firstStart = false;
    }

    /**
     * Sends a two-byte body, 83 and 0, with command 112; clearing videoOn makes the next status-0
     * report resend the start request right away.
     */
    public void stopVideo() {
        videoOn = false;
        controlBuffer[0] = 83;
        controlBuffer[1] = 0;
        sendMessage(controlBuffer, 2, (byte) 112);
    }

    public void clearVideoStarted() {
        videoStarted = false;
    }

    /**
     * Only the depth is checked; width and height are ignored. Ten depth values are accepted,
     * including 58, although processMessage already turns 58 into 60.
     */
    public boolean isSupportedMode(int w, int h, int depth) {
        boolean newMode = false;
        switch (depth) {
            default:
                break;
            case 60:
            case 70:
            case 75:
            case 56:
            case 58:
            case 72:
            case 85:
            case 90:
            case 66:
            case 76:
                newMode = true;
        }
        return newMode;
    }
    /**
     * Position and clipped size of the current 16×16 tile, shared by the tile paths in
     * processMessage.
     */
    private int blockX;
    private int blockY;
    private int blockWidth;
    private int blockHeight;
    private String statusText = "";
    private BlockDecoder blockDecoder;
    /**
     * Created on the first tile and reused, holding one tile's pixels between the raster read and
     * the write-back.
     */
    private int[] blockBuffer = null;

    /**
     * Sends the mode's depth and then its height as little-endian 16-bit values, with command 32.
     */
    public void sendResolution() {
        controlBuffer[0] = (byte) (videoMode.depth & 255);
        controlBuffer[1] = (byte) ((videoMode.depth >>> 8) & 255);
        controlBuffer[2] = (byte) (videoMode.height & 255);
        controlBuffer[3] = (byte) ((videoMode.height >>> 8) & 255);
        sendMessage(controlBuffer, 4, (byte) 32);
    }

    // packs a 12-bit width and a 12-bit height into three bytes
    public static int encodeSize(byte[] data, int offset, int width, int height) {
        // Width fills byte 0 and the low nibble of byte 1, and height fills the high nibble of
        // byte 1 and byte 2. For example, 1920×1080 (0x780, 0x438) gives 0x80, 0x87, 0x43, and 3
        // is returned.
        int pos = offset;
        data[pos++] = (byte) (width & 255);
        int wb2 = (width >> 8) & 255;
        int hb0 = (height & 15) << 4;
        data[pos++] = (byte) (wb2 | hb0);
        data[pos++] = (byte) ((height >> 4) & 255);
        return pos - offset;
    }

    /**
     * Uses the content pane size when both its sides are non-zero, otherwise the frame size,
     * limited to the video mode where one is known. It sends only when the width changes, the
     * height changes by other than exactly 2 (768 to 766 alone is ignored), or force is set.
     */
    public void sendDisplaySize(boolean force) {
        byte[] data = new byte[10];
        int pos = 2;
        data[pos++] = (byte) 80;
        Dimension dim = product.m_parent.getSize();
        Dimension dim_internal = product.m_parent.getContentPane().getSize();
        if (dim_internal.width != 0 && dim_internal.height != 0) {
            dim = dim_internal;
        }
        int w = dim.width;
        int h = dim.height;
        if (videoMode.width > 0) {
            w = Math.min(videoMode.width, w);
        }
        if (videoMode.height > 0) {
            h = Math.min(h, videoMode.height);
        }
        if (lastWidth != w || (lastHeight != h && Math.abs(lastHeight - h) != 2) || force) {
            lastWidth = w;
            lastHeight = h;
            // The layout is 80, the window size (3 bytes), 81, the video size (3 bytes); data[0]
            // holds the 8-byte count and data[1] is 80 before the array goes to
            // product.mouse.sendPayload.
            pos += encodeSize(data, pos, w, h);
            data[pos++] = (byte) 81;
            pos += encodeSize(data, pos, videoMode.width, videoMode.height);
            data[0] = (byte) ((pos - 2) & 255);
            data[1] = (byte) 80;
            product.mouse.sendPayload(data, 2, pos - 2);
        }
    }

    /**
     * Passes the rectangle on with false as the last argument, and sets regionSent, which switches
     * completed-frame reports to an empty rectangle.
     */
    public void onEvent(int index, int x, int y, int w, int h) {
        this.productListener.onVideoRectChanged(product.id, x, y, w, h, false);
        regionSent = true;
    }

    /**
     * Start at -1, which no window size can match, so the first sendDisplaySize always sends.
     */
    int lastHeight = -1;
    int lastWidth = -1;

    /**
     * True only when the running product has the blade-server feature and the BladeServer
     * singleton is enabled.
     */
    boolean isBladeEnabled() {
        if (product.running.hasFeature(ProductProfile.FEATURE_BLADE_SERVER) && BladeServer.getInstance().isEnabled()) {
            return true;
        }
        return false;
    }
}
