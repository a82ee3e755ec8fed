/*
 * Replays numbered drawing commands onto an array of off-screen overlay images and reports the
 * changed area in the parent's coordinates. applyCommand dispatches on cmd.type to helpers that
 * draw raised and sunken frames, buttons, tree rows, splitters, check glyphs, text and cached
 * bitmaps. Most helpers share the mirrored and mirrorActive flags: the outermost helper flips x
 * across a 1024-pixel width and sets mirrorActive, so nested helpers do not flip again. Cached
 * bitmaps live in a static LinkedHashMap that writeState and readState save and restore. A missing
 * bitmap sets pendingImageId for the caller to collect through takeId. Type 25 opens a small text
 * editor whose committed text goes back through the FrameListener.
 */
package com.obterel.javaclient;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JTextField;

public class ScreenPanel extends ImagePanel {
	/**
	 * Slots indexed by cmd.layer, filled by type 1 and cleared by type 2. Any layer number outside
	 * 0 to 39 throws, and drawing to an empty slot throws NullPointerException.
	 */
	OverlayImage[] overlays;
	static final int MAX_OVERLAYS = 40;
	TextRenderer fontRenderer;
	/**
	 * Set when layer 0 is created and cleared when it is removed; isValid reports false while it
	 * is false.
	 */
	boolean ready = false;
	/**
	 * The panel sits at basePoint plus offset. basePoint comes from setPosition and offset from
	 * command type 20, and applyCommand shifts every returned rectangle by both.
	 */
	Point basePoint = new Point(0, 0);
	Point offset = new Point(0, 0);
	/**
	 * True while a helper has already flipped its coordinates. A helper sets it only if it was
	 * false, and clears it again only in that case, so nested calls such as drawBorder into
	 * drawHLine flip exactly once.
	 */
	boolean mirrorActive = false;
	/**
	 * Most command types copy this from the target overlay's visible flag before drawing, so
	 * mirroring follows the layer being drawn.
	 */
	boolean mirrored = false;
	/**
	 * Cache id and entry count as loaded by readState. isDirty compares them with currentId and
	 * the live cache size.
	 */
	static int storedId = -1;
	static int storedCount = -1;
	/**
	 * Cache id taken from the last layer 0 creation. writeState saves it as the next storedId.
	 */
	static int currentId = -1;
	/**
	 * Raw map from Integer image id to CachedImage. It is static, so all panels share one cache,
	 * and it keeps insertion order.
	 */
	static Map imageCache = new LinkedHashMap();

	/**
	 * Layer shown by command type 19, or -1 for none. Only draws that target this layer return a
	 * non-null rectangle.
	 */
	int displayIndex = -1;
	/**
	 * Panel rectangle in parent coordinates. Command type 24 hands it to the viewer.
	 */
	Rectangle bounds = new Rectangle();
	ViewerFrame viewer;
	/**
	 * Image id that the last draw could not find in the cache, or -1. waiting records whether
	 * takeId has already handed this id out.
	 */
	int pendingImageId = -1;
	boolean waiting = false;

	/**
	 * Widths below 1024 count as narrow. A width of 800 gives true and a width of 1024 gives
	 * false.
	 */
	public boolean isNarrow() {
		if (getWidth() < 1024)
			return true;
		return false;
	}

	/**
	 * Reads in the same order writeState writes: id, count, then the map. Both ids are reset to -1
	 * first, so a failed first read leaves currentId at -1. The cast accepts any Map object from
	 * the stream.
	 */
	public static void readState(ObjectInputStream ois) throws IOException,
			ClassNotFoundException {
		storedId = -1;
		currentId = -1;
		storedId = ois.readInt();
		storedCount = ois.readInt();
		imageCache = (Map) ois.readObject();
		currentId = storedId;
	}

	/**
	 * True only when the cache is non-empty and either the id has changed since loading or images
	 * were added. Example: loaded with id 7 and 5 entries, then currentId 7 with 6 entries gives
	 * true. An empty cache always gives false.
	 */
	public static boolean isDirty() {
		if (imageCache.size() > 0
				&& (storedId != currentId || imageCache.size() > storedCount)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Writes currentId and the current size, so a later readState sees them as storedId and
	 * storedCount.
	 */
	public static void writeState(ObjectOutputStream oos) throws IOException {
		oos.writeInt(currentId);
		oos.writeInt(imageCache.size());
		oos.writeObject(imageCache);
	}

	/**
	 * Every slot starts null, so a type 1 command must create a layer before any draw command
	 * names it.
	 */
	public ScreenPanel(int size, ViewerFrame viewer) {
		super(size);
		overlays = new OverlayImage[MAX_OVERLAYS];
		this.viewer = viewer;
	}

	public void disableBuffering() {
		super.setBufferEnabled(false);
	}

	/**
	 * Drops each overlay's image and then the array itself. After this, applyCommand and getImage2
	 * must not be called.
	 */
	void releaseOverlays() {
		for (int i = 0; i < overlays.length; i++) {
			if (overlays[i] != null) {
				overlays[i].image = null;
				overlays[i] = null;
			}
		}
		overlays = null;
	}

	/**
	 * Returns the base layer's image, so layer 0 must exist.
	 */
	@Override
	public BufferedImage getImage2() {
		return overlays[0].image;
	}

	/**
	 * The empty body makes calls to fillBlack do nothing on this panel.
	 */
	@Override
	public void fillBlack() {
	}

	/**
	 * Copies the rectangle left..right by top..bottom from layer cmd.layer to destX,destY on layer
	 * cmd.option. Flipping applies when mirroring is pending or when the destination layer is
	 * visible. Example: left 100 and right 150 give width 50, so srcX becomes 1023-150 = 873. A
	 * corner at exactly (0,0) is left unflipped.
	 */
	Rectangle copyRegion(DrawCommand cmd) {
		int srcX = cmd.left;
		int srcY = cmd.top;
		int width = cmd.right - cmd.left;
		int height = cmd.bottom - cmd.top;
		int dstX = cmd.destX;
		int dstY = cmd.destY;
		boolean savedMirror = false;
		// mirror horizontally on the 1024 pixel wide display
		if ((!mirrorActive && mirrored) || overlays[cmd.option].visible) {
			if ((srcX != 0) || (srcY != 0)) {
				srcX = 1023 - (srcX + width);
			}
			if ((dstX != 0) || (dstY != 0)) {
				dstX = 1023 - (dstX + width);
			}
			mirrorActive = true;
			savedMirror = true;
		}
		Rectangle ret = null;
		OverlayImage src = overlays[cmd.layer];
		OverlayImage dst = overlays[cmd.option];
		// Copies between different layers with a single scaled drawImage, and the source and
		// destination sizes are equal.
		if (cmd.layer != cmd.option) {
			dst.graphics.drawImage(src.image, dstX, dstY, dstX + width, dstY
					+ height, srcX, srcY, srcX + width, srcY + height, null);
		} else {
			// Copies within one layer. When the source lies above the destination, the copy goes
			// through a temporary RGB image, so every source pixel is read before any destination
			// pixel is written.
			Rectangle r1 = new Rectangle(srcX, srcY, width, height);
			Rectangle r2 = new Rectangle(dstX, dstY, width, height);
			Rectangle ri = r1.intersection(r2);
			if ((ri != null) && (r1.y < r2.y)) {
				BufferedImage tmp = new BufferedImage(width + 1, height + 1,
						BufferedImage.TYPE_INT_RGB);
				Graphics2D g = (Graphics2D) tmp.getGraphics();
				g.drawImage(src.image, 0, 0, width, height, srcX, srcY, srcX
						+ width, srcY + height, null);
				dst.graphics.drawImage(tmp, dstX, dstY, dstX + width, dstY
						+ height, 0, 0, width, height, null);
			} else {
				dst.graphics.drawImage(src.image, dstX, dstY, dstX + width,
						dstY + height, srcX, srcY, srcX + width, srcY + height,
						null);
			}
		}
		if (savedMirror) {
			mirrorActive = false;
		}
		// The returned rectangle uses the possibly flipped destination x, and only the displayed
		// layer produces one.
		if (cmd.option == displayIndex) {
			ret = new Rectangle(dstX, dstY, width, height);
		}
		return ret;
	}

	/**
	 * Assembles four bytes big-endian. Each byte is masked with 0xff so that negative bytes do not
	 * sign-extend. Example: bytes 00 00 01 02 give 258. index+3 must be inside the array.
	 */
	public static int readInt32(byte data[], int index) {

		return ((data[index] & 0xff) << 24 | (data[index + 1] & 0xff) << 16
				| (data[index + 2] & 0xff) << 8 | (data[index + 3] & 0xff));

	}

	/**
	 * Peeks at the pending id without changing waiting.
	 */
	public int getCurrentId() {
		return pendingImageId;
	}

	/**
	 * Hands out the pending id once. Later calls return -1 until a cache miss records an id again
	 * and resets waiting.
	 */
	public int takeId() {
		if (waiting) {
			return -1;
		} else {
			waiting = true;
			return pendingImageId;
		}
	}

	/**
	 * A cache miss records the id as pending and returns null without drawing. Type 1 entries are
	 * drawn with Graphics.drawImage, using the command's RGB as background when transparent is
	 * positive. Other entries hold packed 3-byte RGB rows that are copied pixel by pixel, skipping
	 * the key color when the entry is keyed.
	 */
	Rectangle drawCachedImage(DrawCommand cmd) {
		Rectangle ret = null;
		CachedImage cimg = (CachedImage) imageCache
				.get(new Integer(cmd.imageId));

		if (cimg == null) {
			pendingImageId = cmd.imageId;
			waiting = false;
			return ret;
		}
		pendingImageId = -1;

		int ptr = 0;
		int dstX = cmd.destX;
		int width;
		if (cimg.type == 1) {
			width = cimg.image.getWidth(null);
		} else {
			width = cimg.width;
		}
		boolean savedMirror = false;
		// Flipping uses the image width. Example: destX 10 with width 32 gives 1023-42 = 981.
		if (mirrorActive || !mirrored) {
		} else {
			dstX = 1023 - (dstX + width);
			mirrorActive = true;
			savedMirror = true;
		}

		OverlayImage dst = overlays[cmd.layer];

		if (cimg.type == 1) {
			if (cmd.transparent > 0) {
				Color color = new Color(cmd.red, cmd.green, cmd.blue);
				dst.graphics.drawImage(cimg.image, dstX, cmd.destY, color, null);
			} else {
				dst.graphics.drawImage(cimg.image, dstX, cmd.destY, null);
			}
		} else {
			int bufPtr = ptr;
			int sw = cimg.width;
			int sh = cimg.height;
			// The copied region always has the image's full size, starting from source row top and
			// column left.
			cmd.bottom = cmd.top + sh;
			cmd.right = cmd.left + sw;

			// Example: a 10 by 4 image with top and left 0 needs (4*10+0)*3 = 120 bytes. Any
			// shortfall, negative size or negative origin returns null and undoes this method's
			// mirror flag.
			long bytesNeeded = ptr + (((long) cmd.top + sh) * sw + cmd.left) * 3L;
			if (cimg.imageData == null || sw < 0 || sh < 0 || cmd.top < 0
					|| cmd.left < 0 || bytesNeeded > cimg.imageData.length) {
				if (savedMirror) {
					mirrorActive = false;
				}
				return null;
			}
			// setRGB bypasses the Graphics clip, so each pixel is tested by hand against the clip
			// and the image bounds.
			Shape clip = dst.graphics.getClip();
			for (int y = 0; y < cmd.bottom - cmd.top; y++) {
				int srcOff = bufPtr + ((cmd.top + y) * sw + cmd.left) * 3;
				int dstOff = ((cmd.destY + y) * dst.bounds.width + dstX) * 3;
				for (int x = 0; x < cmd.right - cmd.left; x++) {
					int red = cimg.imageData[srcOff] & 0xff;
					int green = cimg.imageData[srcOff + 1] & 0xff;
					int blue = cimg.imageData[srcOff + 2] & 0xff;
					if (cimg.keyed &&
							(red == cimg.keyRed) &&
							(green == cimg.keyGreen) &&
							(blue == cimg.keyBlue)) {
						// transparent pixel
					} else {
						int color = 0xff000000 | (red << 16) | (green << 8) |
								blue;
						if ( (clip == null || clip.contains(dstX + x, cmd.destY + y))
								&& dstX + x >= 0 && dstX + x < dst.image.getWidth()
								&& cmd.destY + y >= 0
								&& cmd.destY + y < dst.image.getHeight()) {
							dst.image.setRGB(dstX + x, cmd.destY + y, color);
						}
					}
					srcOff += 3;
					dstOff += 3;
				}
			}
		}
		// For packed images cmd.right and cmd.bottom were just set from the image size. For type 1
		// images the command's own extent is used.
		if (cmd.layer == displayIndex) {
			ret = new Rectangle(dstX, cmd.destY, cmd.right - cmd.left, cmd.bottom - cmd.top);
		}

		if (savedMirror) {
			mirrorActive = false;
		}

		return ret;
	}

	/**
	 * Same big-endian decoding as readInt32, used by cacheImage for the header fields.
	 */
	int readInt(byte[] data, int index) {
		return (data[index] & 0xff) << 24 |
				(data[index + 1] & 0xff) << 16 |
				(data[index + 2] & 0xff) << 8 |
				(data[index + 3] & 0xff);

	}

	/**
	 * Builds a CachedImage from cmd.data, with the type taken from cmd.layer, and stores it under
	 * cmd.imageId. A malformed packed header returns early and caches nothing, so later draws of
	 * that id stay misses.
	 */
	void cacheImage(DrawCommand cmd) {
		CachedImage cimg = new CachedImage();
		cimg.type = cmd.layer;
		cimg.id = cmd.imageId;
		int ptr = 0;
		if (cimg.id == 8) {
			ptr = 0;
		}

		switch (cimg.type) {
			case 1:
				// ImageIcon decodes the encoded image bytes, and the entry's size is read back
				// from the decoded image.
				cimg.image = new ImageIcon(cmd.data).getImage();
				cimg.width = cimg.image.getWidth(null);
				cimg.height = cimg.image.getHeight(null);
				break;
			case 0:
				// The packed header is 20 bytes: width, height and pixel offset as 4-byte ints, a
				// mode byte, three key color bytes and a 4-byte palette flag.
				if (cmd.data == null || cmd.length < 20
						|| cmd.length > cmd.data.length) {
					return;
				}
				cimg.width = readInt(cmd.data, ptr);
				ptr += 4;
				cimg.height = readInt(cmd.data, ptr);
				ptr += 4;
				int dataOffset = readInt(cmd.data, ptr);
				ptr += 4;
				if (dataOffset < 0 || dataOffset > cmd.length) {
					return;
				}
				int mode = cmd.data[ptr] & 0xff;
				ptr++;
				// Mode 0x80 turns color keying off; any other value turns it on with the following
				// RGB as key.
				if (mode == 0x80) {
					cimg.keyed = false;
				} else {
					cimg.keyed = true;
				}
				cimg.keyRed = cmd.data[ptr++] & 0xff;
				cimg.keyGreen = cmd.data[ptr++] & 0xff;
				cimg.keyBlue = cmd.data[ptr++] & 0xff;
				int multiColors = readInt(cmd.data, ptr);
				ptr += 4;

				// A palette of 768 bytes follows the header. Each pixel byte from dataOffset
				// onward is expanded to three bytes. Example: index 5 copies palette bytes
				// palOffset+15 to palOffset+17.
				if (multiColors == 1) {
					// pixels are indexes into a 256-entry RGB palette
					int count = cmd.length - dataOffset;
					int palOffset = ptr;
					ptr += 768;
					if (ptr > cmd.length) {
						return;
					}
					cimg.imageData = new byte[count * 3];
					int dstPtr = 0;
					for (int i = dataOffset; i < cmd.length; i++) {
						int entryID = cmd.data[i] & 0xff;
						cimg.imageData[dstPtr] = cmd.data[entryID * 3 + palOffset];
						cimg.imageData[dstPtr + 1] = cmd.data[entryID * 3 + 1 +
								palOffset];
						cimg.imageData[dstPtr +
								2] = cmd.data[entryID * 3 + 2 + palOffset];
						dstPtr += 3;
					}
				} else {
					// Without a palette, the bytes from dataOffset to cmd.length are taken as
					// already packed RGB.
					cimg.imageData = new byte[cmd.length - dataOffset];
					System.arraycopy(cmd.data, dataOffset, cimg.imageData, 0,
							cmd.length - dataOffset);
				}
				break;
			// Unknown types are still cached, holding only their type and id.
			default:
				break;
		}
		// Clears the pending request when this is the image that was being waited for.
		if (pendingImageId == cmd.imageId) {
			pendingImageId = -1;
		}

		// put replaces any earlier entry with the same id.
		imageCache.put(new Integer(cmd.imageId), cimg);
	}

	/**
	 * Receives the edited text from showEdit. It must be set before an edit is committed.
	 */
	FrameListener frameListener;

	public void setFrameListener(FrameListener listener) {
		this.frameListener = listener;
	}

	int mode = 0;

	/**
	 * One-pixel stroke with 2-unit dashes, swapped in for dashed outlines and swapped back
	 * afterwards.
	 */
	Stroke dashStroke = new BasicStroke(1f, BasicStroke.CAP_SQUARE,
			BasicStroke.JOIN_BEVEL, 0f, new float[] {
			2f}, 0f);
	Color grayColor = new Color(128, 128, 128);
	Color blackColor = new Color(0, 0, 0);
	Color whiteColor = Color.white;
	Color darkGray = new Color(88, 88, 88);
	Color faceColor = new Color(212, 208, 200);
	Color midGray = new Color(0x80, 0x80, 0x80);
	/**
	 * The editor dialog, field and document are built on the first showTextEditor call and then
	 * reused.
	 */
	JDialog editDialog = null;
	JTextField editField = null;
	/**
	 * Replaced by cmd.style each time the editor opens. showEdit truncates wide-character output
	 * to this many bytes.
	 */
	int maxEditBytes = 20;
	TextDocument editDocument;
	boolean editing = false;
	int editCode;
	byte[] editBytes;
	MouseListener mouseListener;

	/**
	 * Single entry point for a decoded command. Returns the changed area shifted into parent
	 * coordinates, or null. Types 3 to 5 and 7 to 22 read overlays[cmd.layer] and need that layer
	 * to exist. Type 23 needs layer 1.
	 */
	public Rectangle applyCommand(DrawCommand cmd) {
		OverlayImage dst;
		Rectangle ret = null;

		int width;
		int height;

		switch (cmd.type) {
			case 1:
				// An empty extent becomes a 1 by 1 layer at the origin, so the layer's image never
				// gets a zero dimension.
				if ( (cmd.right - cmd.left == 0) || (cmd.bottom - cmd.top == 0)) {
					cmd.right = 1;
					cmd.left = 0;
					cmd.bottom = 1;
					cmd.top = 0;
				}
				if (cmd.layer == 5) {
				}
				overlays[cmd.layer] = new OverlayImage(this, cmd.left, cmd.top, cmd.right,
						cmd.bottom, cmd.option);
				// Layer 0 sets the panel's size and position and configures the shared text
				// renderer for its size.
				if (cmd.layer == 0) {
					int x = basePoint.x + cmd.left + offset.x;
					int y = basePoint.y + cmd.top + offset.y;
					setBounds(x, y, cmd.right - cmd.left,
							cmd.bottom - cmd.top);
					bounds.setRect(x, y, cmd.right - cmd.left,
							cmd.bottom - cmd.top);
					fontRenderer = AppState.getInstance().getCharsetHelper();
					fontRenderer.setClipSize(overlays[cmd.layer].bounds.width,
							overlays[cmd.layer].bounds.height);
					ready = true;
					// Keeps the cache only when the new cache id matches the loaded one. Example:
					// storedId 7 with cacheId 7 keeps the images, while cacheId 8 clears them.
					currentId = cmd.cacheId;
					if (currentId != storedId) {
						imageCache.clear();
					}
				}
				break;
			case 2:
				overlays[cmd.layer] = null;
				if (cmd.layer == 5) {
				}
				// Removing the base layer makes isValid report false.
				if (cmd.layer == 0) {
					ready = false;
				}
				break;
			case 3:
				// Copy commands take their mirroring from the source layer, while copyRegion also
				// checks the destination.
				mirrored = overlays[cmd.layer].visible;
				if (cmd.option == 5) {
				}
				ret = copyRegion(cmd);
				break;
			case 4:
				dst = overlays[cmd.layer];
				mirrored = overlays[cmd.layer].visible;
				// subType 1 sets the drawing color and any other value sets the background color.
				if (cmd.subType == 1) {
					dst.graphics.setColor(new Color(cmd.red, cmd.green, cmd.blue));
				} else {
					dst.graphics.setBackground(new Color(cmd.red, cmd.green, cmd.blue));
				}

				break;
			case 5:
				mirrored = overlays[cmd.layer].visible;
				dst = overlays[cmd.layer];
				width = cmd.right - cmd.left;
				height = cmd.bottom - cmd.top;
				// Example: left 100 and right 300 clip at x 723 with width 200 when mirrored.
				if (!mirrorActive && mirrored) {
					dst.graphics.setClip(1023 - cmd.right, cmd.top, width,
							height);
				} else {
					dst.graphics.setClip(cmd.left, cmd.top, width, height);
				}
				break;
			case 6:
				cacheImage(cmd);
				break;
			case 7:
				mirrored = overlays[cmd.layer].visible;
				// left, top, right and bottom are passed to drawVLine, so only single points and
				// vertical or horizontal lines draw, with option as the pen.
				drawVLine(overlays[cmd.layer].graphics, cmd.left, cmd.top, cmd.right,
						cmd.bottom, cmd.option);
				if (cmd.layer == displayIndex) {
					ret = new Rectangle(cmd.left, cmd.top, cmd.right - cmd.left,
							cmd.bottom - cmd.top);
				}
				break;
			case 8:
				mirrored = overlays[cmd.layer].visible;
				dst = overlays[cmd.layer];
				width = cmd.right - cmd.left;
				height = cmd.bottom - cmd.top;
				int x = cmd.left;
				// Option 1 paints a left-to-right gradient from a darker to a brighter shade of
				// the current color over the box width.
				if (cmd.option == 1) {
					Color start = dst.graphics.getColor().darker();
					Color end = dst.graphics.getColor().brighter();
					GradientPaint gp = new GradientPaint(x, cmd.top, start,
							x + width, cmd.top, end);
					dst.graphics.setPaint(gp);
				}
				fillRectMirrored(dst.graphics, x, cmd.top, width, height);
				dst.graphics.setPaint(null);
				if (cmd.layer == displayIndex) {
					ret = new Rectangle(cmd.left, cmd.top, width, height);
				}
				break;
			case 9:
			// Both types go through drawText, which checks imageId for 22.
			case 22:
				mirrored = overlays[cmd.layer].visible;
				ret = drawText(cmd);
				break;
			case 10:
				mirrored = overlays[cmd.layer].visible;
				ret = drawCachedImage(cmd);
				break;
			case 11:
				dst = overlays[cmd.layer];
				mirrored = overlays[cmd.layer].visible;
				fillRectMirrored(dst.graphics, cmd.left, cmd.top, 1, 1);
				if (cmd.layer == displayIndex) {
					ret = new Rectangle(cmd.left, cmd.top, 1, 1);
				}
				break;
			case 13:
				dst = overlays[cmd.layer];
				mirrored = overlays[cmd.layer].visible;
				// Stores the option and subType on the overlay only; nothing is drawn.
				dst.mode = cmd.option;
				if (cmd.subType == 1) {
					dst.dirty = true;
				} else {
					dst.dirty = false;
				}
				break;
			case 14:
				mirrored = overlays[cmd.layer].visible;
				switch (cmd.option) {
					case 1:
						ret = drawFrameBox(cmd);
						break;
					case 2:
						ret = drawFrameInset(cmd);
						break;
					default:
						break;
				}
				break;
			case 15:
				mirrored = overlays[cmd.layer].visible;
				switch (cmd.option) {
					case 1:
						ret = drawItemBox(cmd);
						break;
					case 2:
						ret = drawCheckbox(cmd);
						break;
					case 3:
						// Without data only the glyph is drawn. With data, drawLabelText draws the
						// glyph centered on top plus the label.
						if ( (cmd.data == null) || (cmd.data.length == 0)) {
							ret = drawRadio(cmd);
						} else {
							ret = drawLabelText(cmd);
						}
						break;
					default:
						break;
				}
				break;
			case 16:
				mirrored = overlays[cmd.layer].visible;
				ret = drawTicks(cmd);
				break;
			case 17:
				mirrored = overlays[cmd.layer].visible;
				ret = drawSplit(cmd);
				break;
			case 18:
				mirrored = overlays[cmd.layer].visible;
				ret = drawItem(cmd);
				break;
			case 19:
				dst = overlays[cmd.layer];
				mirrored = overlays[cmd.layer].visible;
				// Option 1 shows this layer and sizes the panel to it, returning the full layer
				// bounds for repainting. Any other option hides the panel.
				if (cmd.option == 0x01) {
					displayIndex = cmd.layer;
					setSize(dst.bounds.width, dst.bounds.height);
					ret = dst.bounds;
					setVisible(true);
				} else {
					setVisible(false);
					displayIndex = -1;
				}
				break;
			case 20:
				mirrored = overlays[cmd.layer].visible;
				// bounds takes the location from before the new offset, and the panel is then
				// moved to the new one.
				bounds.setLocation(basePoint.x + offset.x,
						basePoint.y + offset.y);
				offset.x = cmd.left;
				offset.y = cmd.top;
				setLocation(basePoint.x + offset.x,
						basePoint.y + offset.y);

				if (isVisible() && displayIndex >= 0) {
					ret = overlays[displayIndex].bounds;
				}
				break;
			case 21:
				mirrored = overlays[cmd.layer].visible;
				// Whatever layer is named, layer 0 gets a new blank image of size left by top. Its
				// graphics state is lost, and bounds keeps the previous size.
				dst = overlays[0]; // always resize base overlay
				bounds.setSize(dst.bounds.width, dst.bounds.height);
				dst.bounds.width = cmd.left;
				dst.bounds.height = cmd.top;
				setSize(dst.bounds.width, dst.bounds.height);
				dst.image = new BufferedImage(dst.bounds.width,
						dst.bounds.height,
						BufferedImage.TYPE_INT_RGB);
				dst.graphics = (Graphics2D) dst.image.getGraphics();
				if (isVisible() && displayIndex >= 0) {
					ret = overlays[displayIndex].bounds;
				}
				break;
			case 23:
				// Sets mirroring and layer 1's visible flag together. Later commands read that
				// flag back when they target layer 1.
				if (cmd.option == 1) {
					mirrored = true;
				} else {
					mirrored = false;
				}
				overlays[1].visible = mirrored;
				break;
			case 24:
				boolean b = false;
				// Here cmd.layer is a code: 1 or 3 shows the panel and reports its bounds to the
				// viewer, and anything else hides it and reports null.
				b = (cmd.layer == 1) || (cmd.layer == 3);
				if (viewer != null)
					viewer.notifyOSDRect(b ? bounds : null);
				setVisible(b);
				break;
			case 25: // local text editor
				showTextEditor(cmd);
				break;
			default:
				break;
		}
		// Works on a copy so that overlay bounds objects returned by cases 19 to 21 are not moved.
		// Example: (10,20) with basePoint (100,50) and offset (5,0) becomes (115,70).
		Rectangle rr = ret;
		if (ret != null) {
			rr = new Rectangle(ret);
			rr.x += basePoint.x + offset.x;
			rr.y += basePoint.y + offset.y;
		}
		return rr;
	}

	/**
	 * Mirrors the clip's left edge. Example: x 10 and width 30 give x 983.
	 */
	void setClipRect(Graphics g, int x, int y, int width, int height) {
		if (!mirrorActive && mirrored) {
			g.setClip(1023 - (x + width), y, width, height);
		} else {
			g.setClip(x, y, width, height);
		}
	}

	/**
	 * Example: x 100 and width 20 fill from x 903 when mirrored. Nested callers that already
	 * flipped pass through unchanged.
	 */
	void fillRectMirrored(Graphics g, int x, int y, int width, int height) {
		boolean savedMirror = false;

		if (mirrorActive || !mirrored) {
		} else {
			x = 1023 - (x + width);
			mirrorActive = true;
			savedMirror = true;
		}
		g.fillRect(x, y, width, height);
		if (savedMirror) {
			mirrorActive = false;
		}
	}

	/**
	 * Decodes cmd.data with SystemUtils.toWideString and draws it clipped to the command box.
	 * Empty data draws nothing and returns null. The low six bits of option select the renderer's
	 * layout and bits 0xc0 set insert mode.
	 */
	Rectangle drawText(DrawCommand cmd) {
		int x = cmd.left;
		int maxWidth = cmd.right - cmd.left;
		Rectangle ret = null;
		String s = "";
		if (cmd.data.length == 0) {
			return null;
		}
		try {
			s = SystemUtils.toWideString(cmd.data, 0, cmd.data.length);
		} catch (UnsupportedEncodingException ex1) {
			ex1.printStackTrace();
		}
		boolean savedMirror = false;
		// Mirroring uses the measured text width, capped at the box width. Example: x 100 in a
		// 200-wide box with text 80 wide starts at 1023-180 = 843.
		if (!mirrorActive && mirrored) {
			int textWidth = fontRenderer.measureTextMode(s, cmd.option, false);
			if (textWidth > maxWidth) {
				textWidth = maxWidth;
			}
			x = 1023 - (x + textWidth);
			mirrorActive = true;
			savedMirror = true;
		}
		OverlayImage dst = overlays[cmd.layer];
		int width = cmd.right - cmd.left;
		int height = cmd.bottom - cmd.top;
		boolean insert;
		if ((cmd.option & 0xc0) > 0) {
			insert = true;
		} else {
			insert = false;
		}
		fontRenderer.setClipSize(dst.bounds.width, dst.bounds.height);
		// restrict drawing to the text box inside the current clip
		Shape clip = dst.graphics.getClip();
		// getClipBounds is null when no clip is set, and then the text box alone becomes the clip.
		// The original clip is restored after drawing.
		Rectangle clipBounds = dst.graphics.getClipBounds();
		Rectangle textRect = new Rectangle(x, cmd.top, width, height);
		if (clipBounds != null) {
			clipBounds = textRect.intersection(clipBounds);
		}
		if (clipBounds == null) {
			dst.graphics.setClip(textRect);
		} else {
			dst.graphics.setClip(clipBounds);
		}
		int drawnWidth = 0;
		int skip = 0;
		// A command whose imageId is 22 with a nonzero style draws nothing, and the rectangle then
		// has width 0.
		if (cmd.imageId == 22) {
			skip = cmd.style;
		}
		if (skip == 0) {
			drawnWidth = fontRenderer.drawText(dst.graphics, cmd.option & 0x3f, x,
					cmd.top, s, insert);
		}
		dst.graphics.setClip(clip);
		if (cmd.layer == displayIndex) {
			// The report uses the unflipped left edge, the drawn width and a fixed height of 40.
			ret = new Rectangle(cmd.left, cmd.top, drawnWidth, 40);
		}
		if (savedMirror) {
			mirrorActive = false;
		}
		return ret;
	}

	/**
	 * These masks and values are tested against cmd.flags, cmd.extFlags, cmd.layout and
	 * cmd.subType by drawItem, drawCheckbox, drawSplit and drawItemBox.
	 */
	static final int SHAPE_NONE = 0;
	static final int SHAPE_SIX = 0x06;
	static final int SHAPE_THREE = 0x03;
	static final int SHAPE_ONE = 0x01;
	static final int SHAPE_TWO = 0x02;
	static final int SHAPE_TWELVE = 0x0c;
	static final int SHAPE_EIGHTEEN = 0x12;
	static final int SHAPE_FOURTEEN = 0x0e;
	static final int SHAPE_TWENTY = 0x14;

	static final int FILL_ONE = 0x01;
	static final int FILL_ONE_B = 0x01;
	static final int FILL_TWO = 0x02;
	static final int FILL_TWO_B = 0x02;
	static final int FILL_FOUR = 0x04;
	static final int FILL_SIXTEEN = 0x10;
	static final int FILL_THIRTY_TWO = 0x20;

	static final int MODE_ONE = 0x01;
	static final int MODE_TWO = 0x02;
	static final int MODE_THREE = 0x03;
	static final int MODE_FOUR = 0x04;
	static final int MODE_FIVE = 0x05;
	static final int MODE_SIX = 0x06;
	static final int MODE_SEVEN = 0x07;
	static final int MODE_EIGHT = 0x08;
	static final int MODE_NINE = 0x09;
	static final int MODE_TEN = 0x0a;

	static final int ARG_ONE = 1;
	static final int ARG_ONE_B = 1;
	static final int ARG_TWO = 2;
	static final int ARG_THREE = 3;
	static final int ARG_FOUR = 4;
	static final int ARG_FIVE = 5;

	static final int PAD_TWENTY = 20;
	static final int PAD_SIXTEEN = 16;

	static final int FLAG_TWO = 2;
	static final int FLAG_FOUR = 4;
	static final int FLAG_TWO_B = 2;

	static final int BIT_16 = 0x00010000;
	static final int ITEM_EXPANDED = 0x00020000;
	static final int ITEM_EXPANDABLE = 0x00040000;
	static final int ITEM_LAST_CHILD = 0x00080000;
	static final int BIT_20 = 0x00100000;
	static final int ITEM_CHECKED = 0x00200000;
	static final int BIT_22 = 0x00400000;

	static final int LEVEL_ZERO = 0x00;
	static final int LEVEL_ONE = 0x01;

	static final int SIZE_16 = 16;
	static final int SIZE_64 = 64;
	static final int SIZE_128 = 128;
	static final int SIZE_17 = 17;
	static final int NUM_4 = 4;
	static final int NUM_5 = 5;
	static final int SEL_ONE = 0x01;
	static final int SEL_TWO = 0x02;
	static final int SEL_FOUR = 0x04;
	static final int SEL_16 = 0x10;
	static final int SEL_32 = 0x20;
	static final int SEL_64 = 0x40;

	/**
	 * Builds a synthetic command that draws the cached image at x,y on layer c with its own size
	 * and key color. If the image is missing, drawCachedImage records it as pending. The rectangle
	 * it returns is discarded.
	 */
	void drawCachedAt(int c, int x, int y, int imageId) {
		DrawCommand cmd = new DrawCommand();
		CachedImage cimg = (CachedImage) imageCache
				.get(new Integer(imageId));
		cmd.left = 0;
		cmd.top = 0;
		cmd.right = 0;
		cmd.bottom = 0;
		cmd.destX = x;
		cmd.destY = y;
		cmd.imageId = imageId;
		cmd.transparent = 0;
		cmd.red = 0;
		cmd.green = 0;
		cmd.blue = 0;
		cmd.layer = c;
		if (cimg != null) {
			cmd.right = cimg.width;
			cmd.bottom = cimg.height;
			cmd.transparent = cimg.keyed ? 1 : 0;
			cmd.red = cimg.keyRed;
			cmd.green = cimg.keyGreen;
			cmd.blue = cimg.keyBlue;
		}
		drawCachedImage(cmd);
	}

	/**
	 * Draws a tree or list row for subTypes 1 to 5: indentation connectors, an expand box, an
	 * optional check box, a cached icon and the label. Other subTypes draw nothing but still
	 * report the box when the layer is displayed.
	 */
	Rectangle drawItem(DrawCommand cmd) {
		Rectangle ret = null;
		OverlayImage dst = overlays[cmd.layer];
		int x0 = cmd.left;
		int y0 = cmd.top;
		int x1 = cmd.right;
		int y1 = cmd.bottom;
		int width = x1 - x0;
		int height = y1 - y0;
		fontRenderer.setClipSize(dst.bounds.width, dst.bounds.height);
		String s = "";
		try {
			s = SystemUtils.toWideString(cmd.data, 0, cmd.data.length);
		} catch (UnsupportedEncodingException ex1) {
			ex1.printStackTrace();
		}

		int textWidth = fontRenderer.measureTextMode(s, cmd.option, false);
		fontRenderer.getCellSize(cmd.style);
		int subType = cmd.subType;
		int count = cmd.style;
		int flags = cmd.flags;
		int adjust = cmd.extFlags;
		int imageId = cmd.imageId;

		if ( (subType == 0x01) || (subType == 0x02) || (subType == 0x03) ||
				(subType == 4) || (subType == 5)) {
			// BIT_20 in extFlags skips the white background fill and the dashed outline.
			if ( (adjust & BIT_20) == 0) {
				dst.graphics.setColor(whiteColor);
				fillRectMirrored(dst.graphics, x0, y0, (x1 - x0), (y1 - y0));
			}
			dst.graphics.setColor(grayColor);
			int yp = y0 + 1;
			int xp = x0 + 2 + 4;
			int mask = 0x80000000;

			// dotted connector lines for each indentation level
			for (int i = 0; i < count; i++) {
				if ( (subType == 1) && ( (flags & mask >> i) != 0)) {
					drawVLine(dst.graphics, xp, yp, xp, y1, 0);
				}
				xp += 20;
			}
			// After the loop xp is x0+2+20*count. Example: two levels put the expand box at x0+42.
			xp -= 4;

			// The box outline is drawn last over a minus sign. A plus is made by adding a vertical
			// bar when ITEM_EXPANDED is clear.
			if ( (adjust & ITEM_EXPANDABLE) != 0) {
				dst.graphics.setColor(Color.black);
				drawVLine(dst.graphics, xp + 2, y0 + 7, xp + 7, y0 + 7, 1);
				if ( (adjust & ITEM_EXPANDED) == 0) {
					drawVLine(dst.graphics, xp + 4, y0 + 5, xp + 4, y0 + 10, 1);
				}
				dst.graphics.setColor(grayColor);
				drawBorder(dst.graphics, xp, y0 + 3, xp + 11 - 2 - xp,
						(y0 + 12) - (y0 + 3), 1);
				// subType 1 adds a dashed stub toward the icon and connector segments above and
				// below the box. The segment below is left out when ITEM_LAST_CHILD is set.
				if (subType == 1) {
					Stroke oldStroke = dst.graphics.getStroke();
					dst.graphics.setStroke(dashStroke);
					drawVLine(dst.graphics, xp + 10, y0 + 7, xp + 16, y0 + 7,
							1);
					dst.graphics.setStroke(oldStroke);

					if (count > 0) {
						drawVLine(dst.graphics, xp + 4, y0, xp + 4, y0 + 3, 1);
					}
					if ( (adjust & ITEM_LAST_CHILD) == 0) {
						drawVLine(dst.graphics, xp + 4, y0 + 11, xp + 4, y0 + 16,
								0);
					}
				}
			} else {
				if (subType == 1) {
					dst.graphics.setColor(grayColor);
					drawVLine(dst.graphics, xp + 6, y0 + 7, xp + 16, y0 + 7, 0);
					if ( (adjust & ITEM_LAST_CHILD) == 0) {
						drawVLine(dst.graphics, xp + 4, y0, xp + 4, y0 + 16, 0);
					} else {
						drawVLine(dst.graphics, xp + 4, y0, xp + 4, y0 + 7, 1);
					}
				}
			}
			Color previous = dst.graphics.getColor();
			// subTypes 3 and 4 add a 12 by 12 sunken box 16 pixels further right, filled with the
			// face color when BIT_22 is set and carrying a check tick when ITEM_CHECKED is set.
			if ( (subType == 3) || (subType == 4)) {
				DrawCommand tmp = new DrawCommand();
				xp += 16;
				yp = y0 + 2;
				int sz = 14;
				int size = sz - 2;
				if ( (adjust & BIT_22) != 0) {
					Color current = dst.graphics.getColor();
					dst.graphics.setColor(faceColor);
					fillRectMirrored(dst.graphics, xp, yp, size, size);
					dst.graphics.setColor(current);
				}
				tmp.layer = cmd.layer;
				tmp.left = xp;
				tmp.top = yp;
				tmp.right = xp + size;
				tmp.bottom = yp + size;
				drawFrameInset(tmp);
				if ( (adjust & ITEM_CHECKED) != 0) {
					dst.graphics.setColor(Color.black);
					tmp.subType = 9;
					tmp.length = 4;
					tmp.left = xp + 6;
					tmp.top = yp + size - 3;
					drawTicks(tmp);
				}
			}
			dst.graphics.setColor(previous);

			// subType 5 has no icon and pulls the label 10 pixels left. The others draw the cached
			// image and then place the text 20 pixels after it.
			if (subType == 5) {
				xp -= 10;
			} else {
				xp += PAD_SIXTEEN;
				drawCachedAt(cmd.layer, xp, y0, imageId);

			}

			// FLAG_TWO fills a fixed color behind the label and draws the text white. FLAG_FOUR
			// adds a dashed outline, yellow when FLAG_TWO is also set and black otherwise.
			if ( (adjust & FLAG_TWO) != 0) {
				Color c = new Color(0x31, 0x6a, 0xc5);
				dst.graphics.setColor(c);
				fillRectMirrored(dst.graphics, xp + 18, y0,
						xp + textWidth + 22 - (xp + 18), y1 - y0);

				dst.graphics.setColor(whiteColor);
			} else {
				dst.graphics.setColor(Color.black);
			}

			drawString(dst, cmd.option, xp + 20, y0, s, false);
			if ( (adjust & FLAG_FOUR) != 0) {
				if ( (adjust & FLAG_TWO) != 0) {
					dst.graphics.setColor(Color.yellow);
				} else {
					dst.graphics.setColor(Color.black);
				}
				Stroke oldStroke = dst.graphics.getStroke();
				dst.graphics.setStroke(dashStroke);
				if ( (adjust & BIT_20) == 0) {
					drawBorder(dst.graphics, xp + 18, y0,
							xp + textWidth + 20 + 2 - (xp + 18),
							y1 - y0,
							0);
				}
				dst.graphics.setStroke(oldStroke);

			}
		}
		if (cmd.layer == displayIndex) {
			ret = new Rectangle(x0, y0, width, height);
		}
		return ret;
	}

	/**
	 * Flips the start by the measured text width. Example: x 50 with text 100 wide starts at 873.
	 */
	void drawString(OverlayImage dst, int layout, int x, int y,
			String s, boolean insert) {
		boolean savedMirror = false;
		if (mirrorActive || !mirrored) {
		} else {
			x = 1023 - (x + fontRenderer.measureTextMode(s, layout, insert));
			mirrorActive = true;
			savedMirror = true;
		}
		fontRenderer.drawText(dst.graphics, layout, x, y, s, insert);
		if (savedMirror) {
			mirrorActive = false;
		}

	}

	/**
	 * Flat variant of a frame: a solid gray outline with the face color filled one pixel inside
	 * it.
	 */
	void drawFrame(Graphics2D g2, int x0, int y0, int x1, int y1) {
		g2.setColor(grayColor);
		drawBorder(g2, x0, y0, x1 - x0, (y1 - y0), 1);
		g2.setColor(faceColor);
		fillRectMirrored(g2, x0 + 1, y0 + 1, x1 - 1 - (x0 + 1), (y1 - 1) -
				(y0 + 1));

	}

	/**
	 * Draws a scroll-bar-like splitter only for subType 1. style 1 lays it out horizontally, with
	 * square end buttons of the bar's thickness. Example: x 0 to 200 and height 16 put buttons at
	 * 0 to 16 and 184 to 200, the track between them, and a thumb of length extFlags at offset
	 * flags.
	 */
	Rectangle drawSplit(DrawCommand cmd) {
		OverlayImage dst = overlays[cmd.layer];
		Rectangle ret = null;
		int x0 = cmd.left;
		int y0 = cmd.top;
		int x1 = cmd.right;
		int y1 = cmd.bottom;
		int width = x1 - x0;
		int height = y1 - y0;
		boolean isHorizontal = cmd.style == 1;
		int pan1Size = isHorizontal ? (y1 - y0) : (x1 - x0);
		int subType = cmd.subType;
		int panPos = cmd.flags;
		int dmin = cmd.extFlags;
		int paneID = cmd.layout;
		Color previous = null;
		DrawCommand tmp = new DrawCommand();

		tmp.layer = cmd.layer;
		if (subType == 1) {
			if (isHorizontal) {
				// Bit SEL_64 of layout draws the first button flat and bit SIZE_128 draws the
				// second flat; otherwise raised boxes are used.
				if ( (paneID & SEL_64) != 0) {
					drawFrame(dst.graphics, x0, y0, (x0 + pan1Size), y1);
				} else {
					tmp.left = x0;
					tmp.top = y0;
					tmp.right = (x0 + pan1Size);
					tmp.bottom = y1;
					drawFrameBox(tmp);
				}
				dst.graphics.setColor(Color.black);
				tmp.subType = 3;
				tmp.left = x0 + 6;
				tmp.top = (y1 + y0) / 2;
				tmp.length = 4;
				drawTicks(tmp);
				if ( (paneID & SIZE_128) != 0) {
					drawFrame(dst.graphics, x1 - pan1Size, y0, x1, y1);
				} else {
					tmp.left = x1 - pan1Size;
					tmp.top = y0;
					tmp.right = x1;
					tmp.bottom = y1;
					drawFrameBox(tmp);
				}
				dst.graphics.setColor(Color.black);
				tmp.subType = 4;
				tmp.left = x1 - 7;
				tmp.top = (y1 + y0) / 2;
				tmp.length = 4;
				drawTicks(tmp);
			} else {
				if ( (paneID & SEL_64) != 0) {
					drawFrame(dst.graphics, x0, y0, x1, (y0 + pan1Size));
				} else {
					tmp.left = x0;
					tmp.top = y0;
					tmp.right = x1;
					tmp.bottom = y0 + pan1Size;
					drawFrameBox(tmp);
				}
				dst.graphics.setColor(Color.black);
				tmp.subType = 1;
				tmp.left = (x1 + x0) / 2;
				tmp.top = y0 + 6;
				tmp.length = 4;
				drawTicks(tmp);
				if ( (paneID & SIZE_128) != 0) {
					drawFrame(dst.graphics, x0, y1 - pan1Size, x1, y1);
				} else {
					tmp.left = x0;
					tmp.top = y1 - pan1Size;
					tmp.right = x1;
					tmp.bottom = y1;
					drawFrameBox(tmp);
				}
				dst.graphics.setColor(Color.black);
				tmp.subType = 2;
				tmp.left = (x1 + x0) / 2;
				tmp.top = y1 - 7;
				tmp.length = 4;
				drawTicks(tmp);
			}

			// The track uses a fixed light gray, and the thumb is drawn over it as a raised box.
			previous = new Color(0xec, 0xec, 0xec);
			dst.graphics.setColor(previous);
			if (isHorizontal) {
				fillRectMirrored(dst.graphics, x0 + pan1Size, y0,
						(x1 - pan1Size) - (x0 + pan1Size), y1 - y0);
				tmp.left = x0 + panPos;
				tmp.top = y0;
				tmp.right = x0 + panPos + dmin;
				tmp.bottom = y1;
				drawFrameBox(tmp);
			} else {
				fillRectMirrored(dst.graphics, x0, y0 + pan1Size, x1 - x0,
						(y1 - pan1Size) - (y0 + pan1Size));
				tmp.left = x0;
				tmp.top = y0 + panPos;
				tmp.right = x1;
				tmp.bottom = y0 + panPos + dmin;
				drawFrameBox(tmp);
			}

			if (cmd.layer == displayIndex) {
				ret = new Rectangle(x0, y0, width, height);
			}
		}
		return ret;
	}

	/**
	 * Draws small glyphs of cmd.length rows from the apex at left,top using solid lines. It always
	 * returns null. Only the apex x is flipped and mirrorActive is then set, so the individual
	 * segments are not flipped again.
	 */
	Rectangle drawTicks(DrawCommand cmd) {
		int x0 = cmd.left;
		int savedMirror = 0;
		if (mirrorActive || !mirrored) {
		} else {
			x0 = 1023 - x0;
			mirrorActive = true;
			savedMirror = 1;
		}
		Rectangle ret = null;
		OverlayImage dst = overlays[cmd.layer];

		int y0 = cmd.top;
		int size = cmd.length;
		switch (cmd.subType) {
			// Example: subType 1 with length 4 at (10,20) draws rows 20 to 23 with widths 1, 3, 5
			// and 7 pixels, widening downward. subType 2 widens upward, and subTypes 3 and 4 use
			// columns widening right and left.
			case 1:
				for (int i = 0; i < size; i++) {
					drawVLine(dst.graphics, x0 - i, y0 + i, x0 + i + 1,
							y0 + i, 1);
				}
				break;
			case 2:
				for (int i = 0; i < size; i++) {
					drawVLine(dst.graphics, x0 - i, y0 - i, x0 + i + 1,
							y0 - i, 1);
				}
				break;
			case 3:
				for (int i = 0; i < size; i++) {
					drawVLine(dst.graphics, x0 + i, y0 - i, x0 + i, y0 + i + 1,
							1);
				}
				break;
			case 4:
				for (int i = 0; i < size; i++) {
					drawVLine(dst.graphics, x0 - i, y0 - i, x0 - i, y0 + i + 1,
							1);
				}
				break;
			// Two strokes meeting at the apex, one running up-left and the other up-right, each
			// two pixels thick.
			case 9:
				for (int i = size - 1; i > 0; i--) {
					drawVLine(dst.graphics, x0 - i, y0 - i, x0 - i, y0 - i + 2,
							1);
				}
				for (int i = 0; i < size; i++) {
					drawVLine(dst.graphics, x0 + i, y0 - i - 2, x0 + i, y0 - i,
							1);
				}
				break;
			// Two short strokes s3 wide start size/2 plus a margin on each side of the apex and
			// move one pixel inward per row as they go down.
			case 10: {
				int s3 = (size + 1) / 3;
				int cx = x0 - size / 2 - (s3 + 1) / 2;
				int cy = y0 - size / 2;
				int cx1 = x0 + size / 2 + (s3 + 1) / 2;

				for (int i = 0; i < size; i++) {
					drawVLine(dst.graphics, cx, cy, cx + s3, cy, 1);
					drawVLine(dst.graphics, cx1 - s3, cy, cx1, cy, 1);
					cx++;
					cx1--;
					cy++;
				}
			}
			break;
			default:
				break;
		}

		if (savedMirror == 1) {
			mirrorActive = false;
		}
		return ret;
	}

	/**
	 * Draws a drop-down box for subType 1: a sunken frame, a text area, the label clipped clear of
	 * the 17-pixel button, and the button with its arrow. cmd is reused for the button and arrow,
	 * so its left, top, right, bottom, subType and length are changed when it returns.
	 */
	Rectangle drawCheckbox(DrawCommand cmd) {
		Rectangle ret = null;
		OverlayImage dst = overlays[cmd.layer];

		int x0 = cmd.left;
		int y0 = cmd.top;
		int x1 = cmd.right;
		int y1 = cmd.bottom;
		int width = x1 - x0;
		int height = y1 - y0;
		fontRenderer.setClipSize(dst.bounds.width, dst.bounds.height);
		String s = "";
		try {
			s = new String(cmd.data, 0, cmd.data.length, "ISO-8859-1");
		} catch (UnsupportedEncodingException ex1) {
			ex1.printStackTrace();
		}
		this.fontRenderer.measureTextMode(s, cmd.style, false);
		this.fontRenderer.getCellSize(cmd.style);

		int flags = cmd.flags;

		if (cmd.subType == 1) {
			drawFrameInset(cmd);
			Color c = new Color(0x31, 0x6a, 0xc5);
			// FLAG_FOUR fills the text area with a fixed color and outlines it in dashed yellow.
			// Otherwise LEVEL_ONE picks white over the face color for the whole interior.
			if ( (flags & FLAG_FOUR) != 0) {
				dst.graphics.setColor(c);
				fillRectMirrored(dst.graphics, x0 + 3, y0 + 3,
						x1 - 3 - 17 - (x0 + 3), y1 - 3 - (y0 + 3));
			} else {
				if ( (flags & LEVEL_ONE) == 0) {
					dst.graphics.setColor(faceColor);
				} else {
					dst.graphics.setColor(whiteColor);
				}

				fillRectMirrored(dst.graphics, x0 + 2, y0 + 2, x1 - 2 -
						(x0 + 2),
						(y1 - 2) - (y0 + 2));
			}
			if ( (flags & FLAG_TWO) != 0) {
				dst.graphics.setColor(whiteColor);
			} else {
				dst.graphics.setColor(blackColor);
			}
			Shape clip = dst.graphics.getClip();
			int px = x0 + 6;
			int py = y0 + 3;
			// The label clip leaves 6 pixels on each side and the button width. Example: a box 120
			// wide gives a clip 91 wide.
			setClipRect(dst.graphics, px, py, x1 - x0 - 12 - 17, y1 - y0);
			drawString(dst, cmd.style, px, py, s, false);
			dst.graphics.setClip(clip);

			if ( (flags & FLAG_FOUR) != 0) {
				dst.graphics.setColor(Color.yellow);
				Stroke st = dst.graphics.getStroke();
				dst.graphics.setStroke(dashStroke);
				drawBorder(dst.graphics, x0 + 3, y0 + 3, x1 - 3 - 17 -
						(x0 + 3),
						y1 - 3 - (y0 + 3), 1);
				dst.graphics.setStroke(st);
			}

			// drop-down button
			if ( (flags & SEL_16) != 0) {
				drawFrame(dst.graphics, x1 - 17 - 2, y0 + 2, x1 - 2,
						y1 - 2);
			} else {
				cmd.left = x1 - 17 - 2;
				cmd.top = y0 + 2;
				cmd.right = x1 - 2;
				cmd.bottom = y1 - 2;
				drawFrameBox(cmd);
			}

			// With flag bit 1 clear, a white arrow is drawn one pixel right and below and then the
			// arrow in midGray on top. With bit 1 set, only a black arrow is drawn.
			if ( (cmd.flags & 1) != 0) {
				dst.graphics.setColor(Color.black);
			} else {
				dst.graphics.setColor(whiteColor);
				cmd.subType = 2;
				cmd.length = 4;
				cmd.left = x1 - 10;
				cmd.top = (y0 + y1) / 2 + 2;
				drawTicks(cmd);
				dst.graphics.setColor(midGray);
			}
			cmd.subType = 2;
			cmd.length = 4;
			cmd.left = x1 - 11;
			cmd.top = (y0 + y1) / 2 + 1;
			drawTicks(cmd);

			if (cmd.layer == displayIndex) {
				ret = new Rectangle(x0, y0, width, height);
			}
		}
		return ret;
	}

	/**
	 * subType 1 draws a 12-pixel round button pixel by pixel with a dot when flags bit 2 is set.
	 * subType 2 draws a 14-pixel sunken square with a tick drawn as seven 2-pixel strokes. Flags
	 * bit 1 picks a white interior over the face color. The method always returns null.
	 */
	Rectangle drawRadio(DrawCommand cmd) {
		Rectangle ret = null;
		OverlayImage dst = overlays[cmd.layer];

		int x = cmd.left;
		int y = cmd.top;

		if (cmd.subType == 1) { // radio
			if ( (cmd.flags & 1) != 0) {
				dst.graphics.setColor(whiteColor);
			} else {
				dst.graphics.setColor(faceColor);
			}
			fillRectMirrored(dst.graphics, x + 2, y + 2, 9, 9);

			dst.graphics.setColor(grayColor);
			drawVLine(dst.graphics, x + 4, y, x + 8, y, 1);
			drawVLine(dst.graphics, x + 2, y + 1, x + 10, y + 1, 1);
			drawVLine(dst.graphics, x, y + 4, x, y + 8, 1);
			drawVLine(dst.graphics, x + 1, y + 2, x + 1, y + 10, 1);
			dst.graphics.setColor(darkGray);
			drawVLine(dst.graphics, x + 4, y + 1, x + 8, y + 1, 1);
			drawVLine(dst.graphics, x + 1, y + 4, x + 1, y + 8, 1);
			drawVLine(dst.graphics, x + 2, y + 2, x + 4, y + 2, 1);
			drawVLine(dst.graphics, x + 2, y + 2, x + 2, y + 4, 1);
			drawVLine(dst.graphics, x + 8, y + 2, x + 10, y + 2, 1);
			drawVLine(dst.graphics, x + 2, y + 8, x + 3, y + 8, 1);
			dst.graphics.setColor(faceColor);
			drawVLine(dst.graphics, x + 2, y + 9, x + 4, y + 9, 1);
			drawVLine(dst.graphics, x + 4, y + 10, x + 8, y + 10, 1);
			drawVLine(dst.graphics, x + 8, y + 9, x + 10, y + 9, 1);
			drawVLine(dst.graphics, x + 9, y + 8, x + 9, y + 10, 1);
			drawVLine(dst.graphics, x + 10, y + 4, x + 10, y + 8, 1);
			drawVLine(dst.graphics, x + 9, y + 3, x + 10, y + 3, 1);
			drawVLine(dst.graphics, x + 10, y + 10, x + 11, y + 10, 1);
			dst.graphics.setColor(whiteColor);
			drawVLine(dst.graphics, x + 4, y + 11, x + 8, y + 11, 1);
			drawVLine(dst.graphics, x + 11, y + 4, x + 11, y + 8, 1);

			if ( (cmd.flags & 2) != 0) {
				if ( (cmd.flags & 1) != 0) {
					dst.graphics.setColor(Color.black);
				} else {
					dst.graphics.setColor(whiteColor);
				}
				fillRectMirrored(dst.graphics, x + 5, y + 4, 2, 4);
				fillRectMirrored(dst.graphics, x + 4, y + 5, 4, 2);

			}
		} else if (cmd.subType == 2) {
			// subType 2 overwrites cmd.left, top, right and bottom with the 14 by 14 square.
			cmd.left = x;
			cmd.top = y;
			cmd.right = x + 14;
			cmd.bottom = y + 14;
			drawFrameInset(cmd);

			if ( (cmd.flags & 1) != 0) {
				dst.graphics.setColor(whiteColor);
			} else {
				dst.graphics.setColor(faceColor);
			}
			fillRectMirrored(dst.graphics, x + 2, y + 2, 11, 10);
			if ( (cmd.flags & 2) != 0) {
				if ( (cmd.flags & 1) != 0) {
					dst.graphics.setColor(Color.black);
				} else {
					dst.graphics.setColor(darkGray);
				}
				y += 14;
				drawVLine(dst.graphics, x + 4, y - 5, x + 4, y - 7, 1);
				drawVLine(dst.graphics, x + 5, y - 4, x + 5, y - 6, 1);
				drawVLine(dst.graphics, x + 6, y - 3, x + 6, y - 5, 1);
				drawVLine(dst.graphics, x + 7, y - 4, x + 7, y - 6, 1);
				drawVLine(dst.graphics, x + 8, y - 5, x + 8, y - 7, 1);
				drawVLine(dst.graphics, x + 9, y - 6, x + 9, y - 8, 1);
				drawVLine(dst.graphics, x + 10, y - 7, x + 10, y - 9, 1);
			}

		}
		return ret;
	}

	/**
	 * Draws a radio or check glyph vertically centered on top, with the label text to its right.
	 * Only subTypes 1 and 2 draw; any other returns null before drawing.
	 */
	Rectangle drawLabelText(DrawCommand cmd) {
		Rectangle ret = null;
		OverlayImage dst = overlays[cmd.layer];

		int x0 = cmd.left;
		int y0 = cmd.top;

		Color previous = dst.graphics.getColor();
		Color oldBackground = dst.graphics.getBackground();

		fontRenderer.setClipSize(dst.bounds.width, dst.bounds.height);
		String s = "";
		try {
			s = new String(cmd.data, 0, cmd.data.length, "ISO-8859-1");
		} catch (UnsupportedEncodingException ex1) {
			ex1.printStackTrace();
		}
		int strWidth = this.fontRenderer.measureTextMode(s, cmd.style, false);
		int itemTextHeight = this.fontRenderer.getCellSize(cmd.style);

		int buttonHeight = 0;
		int textOffset = 0;
		if (cmd.subType == 1) { // radio
			buttonHeight = 12;
			textOffset = 18;
		} else if (cmd.subType == 2) {
			buttonHeight = 14;
			textOffset = 20;
		} else {
			return null;
		}
		// Moves the glyph up by half its height so it is centered on y0. Example: top 100 with a
		// 12-pixel glyph draws it from 94.
		cmd.top = y0 - buttonHeight / 2;
		drawRadio(cmd);

		int px = x0 + textOffset;
		int py = y0 - itemTextHeight / 2;
		if (strWidth > 0) {
			// With flag bit 1 clear, the text gets a white copy one pixel right and down and is
			// then drawn in midGray. With bit 1 set, it is drawn black.
			if ( (cmd.flags & 1) == 0) {
				if ( (cmd.subType != 4) && (cmd.subType != 5)) {
					dst.graphics.setColor(Color.white);
					drawString(dst, cmd.style, px + 1, py + 1, s, false);
				}
				dst.graphics.setColor(midGray);
			} else {
				dst.graphics.setColor(Color.black);
			}
			drawString(dst, cmd.style, px, py, s, false);

			if ( (cmd.flags & FLAG_FOUR) != 0) {
				drawBorder(dst.graphics, px - 2, py, px + strWidth + 2 -
						(px - 2), itemTextHeight, 0);
			}
		}
		// The rectangle covers only the text, not the glyph.
		if (cmd.layer == displayIndex) {
			ret = new Rectangle(px, py, strWidth + 2, itemTextHeight);
		}

		return ret;
	}

	/**
	 * Outlines x0 to x0+width-1 by y0 to y0+height-1. pen 0 draws dotted edges and shifts corner
	 * pixels based on odd height; any other pen draws solid edges. The whole box is flipped once,
	 * and mirrorActive then stops the edge helpers from flipping again.
	 */
	void drawBorder(Graphics2D g2, int x0, int y0, int width, int height,
			int pen) {
		boolean savedMirror = false;

		if (mirrorActive || !mirrored) {
		} else {
			x0 = 1023 - (x0 + width);
			mirrorActive = true;
			savedMirror = true;
		}

		int x1 = x0 + width;
		int y1 = y0 + height;

		if (pen == 0) {
			int odd_x = (x1 - x0) % 2;
			int odd_y = (y1 - y0) % 2;
			drawHLine(g2, x0 + 1, y0, x1, pen);
			if (odd_y == 0) {
				drawHLine(g2, x0, y1 - 1, x1, pen);
			} else {
				drawHLine(g2, x0 + 1, y1 - 1, x1, pen);
			}
			drawVLineG(g2, x0, y0 + 1, y1, pen);
			if (odd_y == 0) {
				drawVLineG(g2, x1 - 1, y0, y1, pen);
			} else {
				drawVLineG(g2, x1 - 1, y0 + 1, y1, pen);
			}
		} else {
			drawHLine(g2, x0, y0, x1, pen);
			drawHLine(g2, x0, y1 - 1, x1, pen);
			drawVLineG(g2, x0, y0, y1, pen);
			drawVLineG(g2, x1 - 1, y0, y1, pen);
		}

		if (savedMirror) {
			mirrorActive = false;
		}
	}

	/**
	 * Draws a button with an optional cached image (extFlags, negative for none) and centered
	 * text. A missing image records a pending request and returns before anything is drawn, so the
	 * command must be replayed once the image arrives.
	 */
	Rectangle drawItemBox(DrawCommand cmd) {
		Rectangle ret = null;
		OverlayImage dst = overlays[cmd.layer];
		int x0 = cmd.left;
		int y0 = cmd.top;
		int x1 = cmd.right;
		int y1 = cmd.bottom;
		int width = x1 - x0;
		int height = y1 - y0;

		int imageId = cmd.extFlags;
		int itemLayout = cmd.subType;
		int itemFlags = cmd.flags;
		int imgLayout = cmd.layout;
		CachedImage cimg = null;
		Color oldColor = dst.graphics.getColor();

		// load image first
		if (imageId >= 0) {
			cimg = (CachedImage) imageCache
					.get(new Integer(imageId));
			if (cimg == null) {
				// postpone drawing until image arrives
				pendingImageId = imageId;
				waiting = false;
				return ret;
			}
		}
		if (itemLayout == 0) {
			if ( (itemFlags & SEL_16) != 0) {
				drawFrame(dst.graphics, x0, y0, x1, y1);
			} else {
				drawFrameBox(cmd);
			}
		}

		fontRenderer.setClipSize(dst.bounds.width, dst.bounds.height);
		String s = "";
		try {
			s = new String(cmd.data, 0, cmd.data.length, "ISO-8859-1");
		} catch (UnsupportedEncodingException ex1) {
			ex1.printStackTrace();
		}

		int strWidth = this.fontRenderer.measureTextMode(s, cmd.style, false);
		int itemTextHeight = this.fontRenderer.getCellSize(cmd.style);

		int textTop = 0;
		int textLeft = 0;
		int xmove = 0;
		// pressed items are drawn shifted by one pixel
		if ((itemFlags & SEL_16) != 0) {
			xmove = 1;
		}

		// With layout 6 the image sits above the text, and otherwise image and text share a row.
		// Example: x 0 to 100, image width 16 and text 40 give a content width of 61, image at 19
		// and text at 40; layout value 1 instead puts the image at x0+2.
		if (imageId >= 0) {
			int imageTop = (y0 + y1 - (cimg.height > 0 ? cimg.height + 4 + itemTextHeight
					: itemTextHeight)) / 2;
			textTop = cimg.height > 0 ? imageTop + cimg.height + 4 : imageTop;
			int contentWidth = cimg.width > 0 ? cimg.width + 5 + strWidth : strWidth;
			int imageLeft = imgLayout != 1 ? (x0 + x1 - contentWidth) / 2 : x0 + 2;
			textLeft = cimg.width > 0 ? imageLeft + cimg.width + 5 : imageLeft;
			if (itemLayout == 6) {
				drawCachedAt(cmd.layer, (x0 + x1 - cimg.width) / 2 + xmove,
						imageTop + xmove, imageId);
			} else {
				drawCachedAt(cmd.layer, imageLeft + xmove,
						(y0 + y1 - cimg.height) / 2 + xmove, imageId);
			}
		}
		if (itemLayout == 0) {
			if ( (itemFlags & LEVEL_ONE) != 0) {
				dst.graphics.setColor(Color.black);
			} else {
				dst.graphics.setColor(midGray);
			}
		} else {
			dst.graphics.setColor(oldColor);
		}

		// Centered text is never placed left of textLeft. With an image id above 0 the text starts
		// exactly at textLeft.
		int px = x0 + (x1 - x0 - strWidth) / 2;
		if (px < textLeft) {
			px = textLeft;
		}
		int py = y0 + (y1 - y0 - itemTextHeight) / 2;
		if (itemLayout == 6) {
			drawString(dst, cmd.style, (x1 + x0 - strWidth) / 2 +
					xmove, textTop + xmove, s, false);
		} else {
			if ( (itemFlags & LEVEL_ONE) != 0) {
				dst.graphics.setColor(Color.black);
			} else {
				dst.graphics.setColor(midGray);
			}
			if (imageId > 0) {
				drawString(dst, cmd.style, textLeft + xmove, py, s, false);
			} else {
				drawString(dst, cmd.style, px, py, s, false);
			}
		}

		// Flag bit 4 draws a dotted outline for layouts 0 and 3, around the text when there is an
		// image and 4 pixels inside the box otherwise.
		if (itemLayout == 0) {
			if ( (itemFlags & 4) != 0) {
				if (imageId > 0) {
					drawBorder(dst.graphics, textLeft - 3, y0 + 4,
							(textLeft + strWidth + 3) - (textLeft - 3), y1 - 4 - (y0 + 4),
							0);

				} else {
					drawBorder(dst.graphics, x0 + 4, y0 + 4,
							(x1 - 4) - (x0 + 4),
							y1 - 4 - (y0 + 4),
							0);

				}
			}
		} else if (itemLayout == 3 && (itemFlags & 4) != 0) {
			if (imageId > 0) {
				drawBorder(dst.graphics, textLeft - 3, y0 + 4,
						(textLeft + strWidth + 3) - (textLeft - 3), y1 - 4 - (y0 + 4),
						0);

			} else {
				drawBorder(dst.graphics, x0 + 4, y0 + 4,
						(x1 - 4) - (x0 + 4),
						y1 - 4 - (y0 + 4),
						0);

			}
		}

		if (cmd.layer == displayIndex) {
			ret = new Rectangle(x0, y0, width, height);
		}
		return ret;
	}

	/**
	 * Raised box: face-color fill, white top and left edges, darkGray outer and gray inner bottom
	 * and right edges.
	 */
	Rectangle drawFrameBox(DrawCommand cmd) {
		Rectangle ret = null;
		OverlayImage dst = overlays[cmd.layer];

		int x0 = cmd.left;
		int y0 = cmd.top;
		int x1 = cmd.right;
		int y1 = cmd.bottom;
		int width = x1 - x0;
		int height = y1 - y0;
		// face
		dst.graphics.setColor(faceColor);
		fillRectMirrored(dst.graphics, x0, y0, width, height);
		// highlight
		dst.graphics.setColor(whiteColor);
		drawVLine(dst.graphics, x0, y0, x0 + width, y0, 1);
		drawVLine(dst.graphics, x0, y0, x0, y0 + height, 1);

		// shade
		dst.graphics.setColor(darkGray);
		drawVLine(dst.graphics, x0, y0 + height - 1, x0 + width,
				y0 + height - 1, 1);
		drawVLine(dst.graphics, x0 + width - 1, y0, x0 + width - 1,
				y0 + height, 1);
		// inner shade
		dst.graphics.setColor(grayColor);
		drawVLine(dst.graphics, x0 + 1, y0 + height - 2, x0 + width - 1,
				y0 + height - 2, 1);
		drawVLine(dst.graphics, x0 + width - 2, y0 + 1, x0 + width - 2,
				y0 + height - 1, 1);

		if (cmd.layer == displayIndex) {
			ret = new Rectangle(x0, y0, width, height);
		}
		return ret;
	}

	/**
	 * Sunken box outline without a fill: gray and darkGray top and left edges, with white and
	 * face-color bottom and right edges.
	 */
	Rectangle drawFrameInset(DrawCommand cmd) {
		Rectangle ret = null;
		OverlayImage dst = overlays[cmd.layer];

		int x0 = cmd.left;
		int y0 = cmd.top;
		int x1 = cmd.right;
		int y1 = cmd.bottom;
		int width = x1 - x0;
		int height = y1 - y0;
		// shade
		dst.graphics.setColor(grayColor);
		// top
		drawVLine(dst.graphics, x0, y0, x0 + width, y0, 1);
		// left
		drawVLine(dst.graphics, x0, y0, x0, y0 + height, 1);
		// highlight
		dst.graphics.setColor(whiteColor);
		drawVLine(dst.graphics, x0 + 1, y0 + height - 1, x0 + width,
				y0 + height - 1, 1);
		drawVLine(dst.graphics, x0 + width - 1, y0 + 1, x0 + width - 1,
				y0 + height, 1);
		// inner shade
		dst.graphics.setColor(darkGray);
		drawVLine(dst.graphics, x0 + 1, y0 + 1, x0 + width - 1, y0 + 1, 1);
		drawVLine(dst.graphics, x0 + 1, y0 + 1, x0 + 1, y0 + height - 1, 1);

		dst.graphics.setColor(faceColor);
		drawVLine(dst.graphics, x0 + 2, y0 + height - 2, x0 + width - 1,
				y0 + height - 2, 1);
		drawVLine(dst.graphics, x0 + width - 2, y0 + 2, x0 + width - 2,
				y0 + height - 1, 1);

		if (cmd.layer == displayIndex) {
			ret = new Rectangle(x0, y0, width, height);
		}
		return ret;
	}

	/**
	 * Despite the name, handles any axis-aligned line. Equal endpoints fill one pixel and diagonal
	 * endpoints draw nothing. The far end is exclusive.
	 */
	void drawVLine(Graphics2D g2, int x1, int y1, int x2, int y2, int pen) {
		if ( (x1 == x2) && (y1 == y2)) {
			fillRectMirrored(g2, x1, y1, 1, 1);
		} else if (x1 == x2) {
			drawVLineG(g2, x1, y1, y2, pen);
		} else if (y1 == y2) {
			drawHLine(g2, x1, y1, x2, pen);
		}
	}

	/**
	 * Mirrors a one-pixel column with 1022-x, which equals 1023-(x+1). Example: top 5 and bottom
	 * 10 with dashflag 0 fill y 5, 7 and 9, and with any other dashflag fill 5 to 9.
	 */
	void drawVLineG(Graphics2D g2, int x, int top, int bottom, int dashflag) {
		boolean savedMirror = false;
		if (mirrorActive || !mirrored) {
		} else {
			x = 1022 - x;
			mirrorActive = true;
			savedMirror = true;
		}

		int temp = 0;
		if (top > bottom) {
			temp = top;
			top = bottom;
			bottom = temp;
		}
		int start = top;
		int stop = bottom;
		int step = 1;
		if (dashflag == 0) {
			step = 2;
		}
		for (int y = start; y < stop; y += step) {
			g2.fillRect(x, y, 1, 1);
		}
		if (savedMirror) {
			mirrorActive = false;
		}

	}

	/**
	 * Mirroring swaps the ends. Example: 10 to 20 becomes 1003 to 1013. The right end is
	 * exclusive, and dashflag 0 fills every other pixel.
	 */
	void drawHLine(Graphics2D g2, int left, int y, int right, int dashflag) {
		boolean savedMirror = false;
		if (mirrorActive || !mirrored) {
		} else {
			int temp = 1023 - left;
			left = 1023 - right;
			right = temp;
			mirrorActive = true;
			savedMirror = true;
		}

		int temp = 0;
		if (left > right) {
			temp = left;
			left = right;
			right = temp;
		}
		int start = left;
		int stop = right;
		int step = 1;
		if (dashflag == 0) {
			step = 2;
		}
		for (int x = start; x < stop; x += step) {
			g2.fillRect(x, y, 1, 1);
		}
		if (savedMirror) {
			mirrorActive = false;
		}

	}

	/**
	 * Moves the base point while keeping the command-set offset, so the panel lands at x+offset.x,
	 * y+offset.y.
	 */
	public void setPosition(int x, int y) {
		bounds.setLocation(x, y);
		basePoint.x = x;
		basePoint.y = y;
		setLocation(basePoint.x + offset.x,
				basePoint.y + offset.y);
	}

	/**
	 * Encodes text and sends it through frameListener as edit result type. When
	 * TextRenderer.hasWideChars reports wide characters, the text becomes UTF-16 with a leading FE
	 * FF mark, truncated to maxEditBytes. Zero bytes are then escaped: a zero first byte of a pair
	 * becomes 2, and a pair ending in zero becomes F1 followed by its first byte. Example: A (00
	 * 41) becomes 02 41.
	 */
	void showEdit(String text, int type) {
		byte[] bytes;
		int ln = 0;
		try {
			if (TextRenderer.hasWideChars(text)) {
				bytes = text.getBytes("UTF-16");
				ln = bytes.length;
				if (ln > maxEditBytes) {
					ln = maxEditBytes;
				}
				// escape zero bytes of the UTF-16 text
				for (int i = 0; i < ln; i += 2) {
					if (bytes[i] == 0) {
						bytes[i] = 2;
					} else {
						if (bytes[i + 1] == 0) {
							bytes[i + 1] = bytes[i];
							bytes[i] = (byte) 0xf1;
						}
					}
				}
				// Only the wide path sends the bytes after the two-byte mark through onData. Both
				// paths then send the whole buffer and length through onFrame.
				frameListener.onData(bytes, 2, ln - 2);
			} else {
				bytes = text.getBytes("ISO-8859-1");
				ln = bytes.length;
			}
		} catch (UnsupportedEncodingException ex) {
			return;
		}
		this.frameListener.onFrame(true, type, bytes, ln);

	}

	/**
	 * Reverses showEdit's escaping in place and decodes the bytes. It drops a trailing zero byte
	 * and decodes as UTF-16 when the FE FF mark leads, otherwise as ISO-8859-1. Example: 02 41
	 * turns back into 00 41, and F1 41 into 41 00. Length 0 or less returns null.
	 */
	static String decodeText(byte[] dStr, int start, int len) {
		if (len <= 0) {
			return null;
		}
		String result = null;

		try {
			if (dStr[len - 1] == 0) {
				len--;
			}

			if ( (dStr[start] == (byte) 0xfe) && (dStr[start + 1] == (byte) 0xff)) { // UTF-16
				for (int i = 0; i < len - 2; i++) {
					if (dStr[start + 2 + i] == 2) {
						dStr[start + 2 + i] = 0;
					} else if (dStr[start + 2 + i] == (byte) 0xf1) {
						dStr[start + 2 + i] = dStr[start + 2 + i + 1];
						dStr[start + 2 + i + 1] = 0;
					}
				}
				result = new String(dStr, start, len, "UTF-16");
			} else {
				result = new String(dStr, start, len, "ISO-8859-1");
			}
		} catch (UnsupportedEncodingException ex) {
			return null;
		}
		return result;
	}

	/**
	 * Opens the editor over the video canvas. left, top and width are in thousandths of the model
	 * screen size, while height is bottom-top+1 pixels. Example: a 1280-pixel width with left 250
	 * and width 500 places the field at 320 with width 640, plus the canvas screen origin.
	 */
	void showTextEditor(DrawCommand cmd) {
		int x, y;
		int ex;
		int ew, eh;

		int left = cmd.left;
		int top = cmd.top;
		int w = cmd.right - cmd.left;
		int h = cmd.bottom - cmd.top + 1;

		int screenWidth =
				viewer.getCaptureSettings().getModelSize().width;
		int screenHeight =
				viewer.getCaptureSettings().getModelSize().height;
		// positions are given in thousandths of the screen size
		x = left * screenWidth / 1000;
		ex = w * screenWidth / 1000;
		y = top * screenHeight / 1000;
		eh = h;
		ew = ex;

		Point p = viewer.getVideoCanvas().getLocationOnScreen();
		x += p.x;
		y += p.y;

		editCode = cmd.subType;
		maxEditBytes = cmd.style; // maxLength
		// editBytes keeps an unmodified copy, because decodeText rewrites cmd.data in place.
		editBytes = new byte[cmd.data.length];
		System.arraycopy(cmd.data, 0, editBytes, 0, cmd.data.length);
		String s = decodeText(cmd.data, 0, cmd.data.length);
		if (s == null) {
			s = "";
		}

		// The first call creates the dialog, document and listeners and registers the mouse
		// listener with the viewer. Later calls only update the limit, text and bounds.
		if (editDialog == null) {
			editDialog = new ResizeAwareDialog(this, viewer,
					false);
			editDialog.setUndecorated(true);
			editField = new JTextField();
			editDocument = new TextDocument(maxEditBytes);
			editField.setDocument(editDocument);
			editField.setSelectionColor(new Color(0x31, 0x6a, 0xc5));
			editField.setSelectedTextColor(Color.white);
			editDialog.getContentPane().add(editField);
			mouseListener = new ViewerMouseListener(this);
			viewer.addMouseListeners(mouseListener);
			editField.addKeyListener(new ViewerKeyListener(this));

		}
		editDocument.setMaxBytes(maxEditBytes);
		editField.setText(s);
		// All text starts selected, so typing replaces it.
		editField.setSelectionStart(0);
		editField.setSelectionEnd(s.length());
		editDialog.setBounds(x, y, ew, eh);
		editDialog.setVisible(true);
		editDialog.requestFocus();
		editField.requestFocus();
		editing = true;
	}

	public boolean isEditing() {
		if (editDialog != null) {
			return editDialog.isVisible();
		} else {
			return false;
		}
	}

	/**
	 * Sends the field's text with the subType saved at opening and hides the dialog. Needs
	 * showTextEditor to have created the dialog first.
	 */
	final void commitEdit() {
		if (editDialog.isVisible()) {
			showEdit(editField.getText(), editCode);
			editDialog.setVisible(false);
		}
	}

	/**
	 * Fill, block, curve, flag and offset events have empty bodies here, so they change nothing on
	 * this panel.
	 */
	public synchronized void onFillBegin(int fillPattern, int startX,
			int startY,
			int fillsize) {
	}

	public synchronized void onFillEnd(int fillPattern, int startX, int startY,
			int fillsize) {
	}

	public synchronized void onBlock(int x, int y, int width, int height,
			int[] data) {
	}

	public void onFlag(boolean move) {
	}

	public void onCurveLoad(char[] data) {
	}

	public void onCurveApply(char[] data) {
	}

	public void onOffsets(int x, int y, int type) {
	}

	public synchronized void onBlockEnd(int x, int y, int width, int height,
			int[] data) {
	}

	/**
	 * Overrides AWT's Component.isValid, so layout code treats the panel as valid only while the
	 * base layer exists and the panel is visible.
	 */
	@Override
	public boolean isValid() {
		if (!ready || !isVisible()) {
			return false;
		} else {
			return true;
		}
	}

}
