/*
 * Replays DrawCommand records onto up to 40 offscreen layers and reports which part of the shown
 * layer changed. executeCommand dispatches on the command type to primitives that fill, copy, draw
 * bitmap-font text, draw cached images and draw 3D-style borders, buttons, scroll bars and
 * tree-like rows. Each primitive returns a rectangle only when it drew on targetLayer, and
 * executeCommand shifts that rectangle by origin plus offset. Images are decoded into a static
 * cache shared by all instances and saved or restored through readState and writeState. Per-layer
 * ready flags turn on horizontal mirroring around x = 1023, and the flipped field keeps nested
 * primitives from mirroring twice.
 */
package unnamed;

import com.obterel.javaclient.DrawCommand;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;

/**
 * Layer 0 is the base layer: creating it sets the view bounds, font and ready flag, getImage3
 * exposes its image, and command type 21 resizes it.
 */
public class ScreenCanvas extends ImagePanel {
  /**
   * One slot per layer number carried in DrawCommand.layer or option. Command 1 fills a slot and
   * command 2 clears it, and drawing commands use the slot directly, so a layer must exist before
   * anything draws on it.
   */
  OffscreenBuffer layers[];

  /**
   * Serves both as the number of layer slots and as the fixed height of the rectangle that
   * drawText reports.
   */
  static final int LAYER_HEIGHT = 40;

  /**
   * Taken from the session when layer 0 is created; every text method calls it, so text commands
   * need layer 0 to have been created first.
   */
  BitmapFont font;

  /**
   * True between the creation and the removal of layer 0; isValid requires it.
   */
  boolean ready = false;

  static final int BUTTON_STYLE_PUSH = 0x0;

  static final int BUTTON_STYLE_VERTICAL = 0x6;

  static final int CONTROL_CHECK = 0x3;

  static final int CONTROL_BUTTON = 0x1;

  static final int CONTROL_COMBO = 0x2;

  static final int CHECKBOX_SIZE = 0xc;

  static final int CHECKBOX_TEXT_OFFSET = 0x12;

  static final int RADIO_SIZE = 0xe;

  static final int RADIO_TEXT_OFFSET = 0x14;

  static final int STATE_ENABLED = 0x1;

  static final int CHECK_TYPE_BOX = 1;

  static final int CHECK_TYPE_RADIO = 2;

  static final int STATE_CHECKED = 2;

  static final int STATE_FOCUSED = 4;

  static final int STATE_PRESSED = 16;

  static final int STATE_DEFAULT = 32;

  static final int GLYPH_UP = 1;

  static final int GLYPH_DOWN = 2;

  static final int GLYPH_LEFT = 3;

  static final int GLYPH_RIGHT = 4;

  static final int GLYPH_UP_LEFT = 5;

  static final int GLYPH_UP_RIGHT = 6;

  static final int GLYPH_DOWN_LEFT = 7;

  static final int GLYPH_DOWN_RIGHT = 8;

  static final int GLYPH_CHECK = 9;

  static final int GLYPH_CROSS = 10;

  static final int SCROLLBAR_STANDARD = 0x1;

  static final int TREE_STYLE_LINES = 0x1;

  static final int TREE_STYLE_PLAIN = 0x2;

  static final int TREE_STYLE_LINES_BOX = 0x3;

  static final int TREE_STYLE_BOX = 0x4;

  static final int TREE_INDENT = 0x14;

  static final int TREE_ICON_SIZE = 0x10;

  static final int TREE_ITEM_SELECTED = 0x2;

  static final int TREE_ITEM_FOCUSED = 0x4;

  static final int TREE_MARGIN = 0x2;

  static final int TREE_ITEM_FIRST = 0x10000;

  static final int TREE_ITEM_EXPANDED = 0x20000;

  static final int TREE_ITEM_HAS_CHILDREN = 0x40000;

  static final int TREE_ITEM_LAST = 0x80000;

  static final int TREE_ITEM_NO_BACKGROUND = 0x100000;

  static final int TREE_ITEM_CHECKED = 0x200000;

  static final int LINE_DOTTED = 0;

  static final int LINE_SOLID = 1;

  static final int SCROLL_PRESSED = 16;

  static final int SCROLL_UP_PRESSED = 64;

  static final int SCROLL_DOWN_PRESSED = 128;

  static final int DROPDOWN_BUTTON_WIDTH = 17;

  static final int CHECK_TYPE_FLAT_BOX = 4;

  static final int CHECK_TYPE_FLAT_RADIO = 5;

  /**
   * Set by setOrigin; together with offset it gives this component's location and the translation
   * added to every rectangle executeCommand returns.
   */
  Point origin = new Point(0, 0);

  /**
   * Replaced by the left and top of command type 20; see origin.
   */
  Point offset = new Point(0, 0);

  /**
   * Re-entrancy guard for mirroring: the outermost primitive that mirrors sets it, so the helpers
   * it calls (fillRectMirrored, drawLineSegment, drawOutline and the line drawers) use the already
   * mirrored coordinates as they are. That primitive clears it before returning, but only if it
   * was the one that set it.
   */
  boolean flipped = false;

  /**
   * When true and flipped is false, primitives reflect x so that a span [x, x + w) lands at [1023
   * - (x + w), 1023 - x). Most commands reload it from layers[m.layer].ready first; command 23
   * sets it together with layer 1's ready flag.
   */
  boolean mirrored = false;

  /**
   * Returned by getGain only while the view is narrower than 800 pixels.
   */
  float scale = (float) 1.0;

  @Override
  public void setGain(float f) {
    scale = f;
  }

  /**
   * Example: with scale 0.5 and bounds.width 640 this returns 0.5; at width 800 or more it returns
   * 1.0 whatever scale holds.
   */
  @Override
  public float getGain() {
    if (bounds.width < 800) {
      return scale;
    } else {
      return (float) 1.0;
    }
  }

  /**
   * Cache id read by readState; compared with lastSavedId to decide whether the cached images
   * belong to the current session.
   */
  static int savedId = -1;

  /**
   * Number of cache entries when readState ran; hasUnsavedImages reports new images once the cache
   * grows beyond it.
   */
  static int savedCount = -1;

  /**
   * Cache id of the current session: readState copies savedId into it, creating layer 0 overwrites
   * it with the command's cacheId, and writeState stores it.
   */
  static int lastSavedId = -1;

  /**
   * Maps an image id (as Integer) to its ImageState, static so every canvas shares one cache.
   * storeImage replaces any entry with the same id, and creating layer 0 with a cacheId different
   * from savedId empties it.
   */
  static Map imageCache = new LinkedHashMap();

  /**
   * Reads the fields in the same order writeState writes them: id, count, then the map. The map
   * from the stream replaces the cache object itself, and lastSavedId is made equal to savedId so
   * that, until a new cacheId arrives, hasUnsavedImages only looks at growth.
   */
  public static void readState(ObjectInputStream ois) throws IOException,
      ClassNotFoundException {
    // Resetting first means a read that throws leaves lastSavedId at -1 rather than a value from
    // an earlier state.
    savedId = -1;
    lastSavedId = -1;
    savedId = ois.readInt();
    savedCount = ois.readInt();
    imageCache = (Map) ois.readObject();
    lastSavedId = savedId;
  }

  /**
   * True only for a non-empty cache whose id changed since readState or which holds more entries
   * than were read. Example: with savedCount 5 and matching ids it gives false at 5 entries and
   * true at 6; an empty cache always gives false.
   */
  public static boolean hasUnsavedImages() {
    if ((imageCache.size() > 0)
        && ((savedId != lastSavedId) || (imageCache.size() > savedCount))) {
      return true;
    }
    return false;
  }

  /**
   * Writes lastSavedId, not savedId, so the next readState treats the current session's cache as
   * saved; the count written is the map size at this moment.
   */
  public static void writeState(ObjectOutputStream ois) throws IOException {
    ois.writeInt(lastSavedId);
    ois.writeInt(imageCache.size());
    ois.writeObject(imageCache);
  }

  /**
   * The argument goes to ImagePanel unchanged; all 40 layer slots start empty.
   */
  public ScreenCanvas(int i) {
    super(i);
    layers = new OffscreenBuffer[LAYER_HEIGHT];
  }

  /**
   * Copies a width by height block from layer m.layer at (left, top) to layer m.option at (destX,
   * destY) and returns the destination rectangle when m.option is targetLayer. Despite their
   * names, srcx and srcy hold the destination position.
   */
  Rectangle copyArea(DrawCommand m) {
    int left = m.left;
    int top = m.top;
    int width = m.right - m.left;
    int height = m.bottom - m.top;
    int srcx = m.destX;
    int srcy = m.destY;
    boolean flag = false;
    // Mirroring applies when mirrored (loaded from the source layer's ready flag) is set with
    // flipped clear, or when the destination layer's ready flag is set. Example: left 100 with
    // width 50 becomes 1023 - 150 = 873.
    if (
        (!flipped && mirrored) || layers[m.option].ready) {
      // Only positions other than (0, 0) are reflected; a block at the origin keeps x = 0.
      if (left != 0 || top != 0) {
        left = 1023 - (left + width);
      }
      if (srcx != 0 || srcy != 0) {
        srcx = 1023 - (srcx + width);
      }
      flipped = true;
      flag = true;
    }

    Rectangle result = null;
    OffscreenBuffer src = layers[m.layer];
    OffscreenBuffer dst = layers[m.option];
    // Same-layer copy, where source and destination may overlap.
    if (m.layer == m.option) {
      Rectangle r2 = new Rectangle(left, top, width, height);
      Rectangle r3 = new Rectangle(srcx, srcy, width, height);
      Rectangle r = r2.intersection(r3);
      // When the source starts above the destination, the block is first copied into a scratch
      // image one pixel larger than the block, so the destination draw reads pixels captured
      // before any of them are overwritten.
      if (r != null && r2.y < r3.y) {
        BufferedImage bi = new BufferedImage(width + 1, height + 1, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = (Graphics2D) bi.getGraphics();
        g.drawImage(src.image, 0, 0, width,
            height, left, top, left + width, top + height, null);
        dst.graphics.drawImage(bi, srcx, srcy, srcx + width,
            srcy + height, 0, 0, width, height, null);
      } else {
        dst.graphics.drawImage(src.image, srcx, srcy, srcx + width,
            srcy + height, left, top, left + width, top + height, null);
      }
    } else {
      dst.graphics.drawImage(src.image, srcx, srcy, srcx + width, srcy + height,
          left, top, left + width, top + height, null);
    }
    // Clear flipped only if this call set it.
    if (flag) {
      flipped = false;
    }
    // Reports the destination, already mirrored, and only for the visible layer.
    if (m.option == targetLayer) {
      result = new Rectangle(srcx, srcy, width, height);
    }
    return result;
  }

  /**
   * Big-endian 32-bit read of buffer[n] to buffer[n + 3]: bytes 00 00 01 02 give 258, and a first
   * byte of 0x80 or more gives a negative int. Fewer than four remaining bytes throw
   * ArrayIndexOutOfBoundsException.
   */
  public static int readInt32(byte[] buffer, int n) {
    return ((buffer[n] & 0xff) << 24) | ((buffer[n + 1] & 0xff) << 16) |
        ((buffer[n + 2] & 0xff) << 8) | (buffer[n + 3] & 0xff);
  }

  /**
   * Id of the last image a draw needed but did not find in the cache, or -1 after a successful
   * cached draw.
   */
  int pendingId = -1;

  /**
   * Lets takePendingId hand out each missing id only once.
   */
  boolean pendingTaken = false;

  int pendingCount = 0;

  public int getPendingId() {
    return pendingId;
  }

  /**
   * Returns pendingId on the first call after it was set and -1 on later calls until another
   * missing image sets it again; getPendingId reads it without consuming it.
   */
  public int takePendingId() {
    if (pendingTaken) {
      return -1;
    }
    pendingTaken = true;
    return pendingId;
  }

  /**
   * Draws cached image m.imageId onto layer m.layer at (destX, destY) and returns the drawn area
   * when that layer is targetLayer. A missing image records its id in pendingId and returns null
   * without drawing.
   */
  Rectangle drawCachedImage(DrawCommand m) {
    int x;

    Rectangle result = null;
    ImageState state = (ImageState) imageCache.get(new Integer(m.imageId));
    if (state == null) {
      pendingId = m.imageId;
      pendingTaken = false;
      return result;
    } else {
      pendingId = -1;
    }
    int left = m.destX;
    // Format 1 entries hold a decoded Image, so its own width is used; raw-pixel entries use the
    // width from their header.
    if (state.originX == 1) {
      x = state.image.getWidth(null);
    } else {
      x = state.width;
    }
    boolean flag = false;
    // The reflection uses the full image width: left 10 with width 100 becomes 1023 - 110 = 913.
    if (!flipped && mirrored) {
      left = 1023 - (left + x);
      flipped = true;
      flag = true;
    }
    OffscreenBuffer b = layers[m.layer];
    if (state.originX == 1) {
      // A positive transparent value paints the image's transparent pixels in the command's red,
      // green and blue; otherwise the layer's existing pixels show through.
      if (m.transparent > 0) {
        Color c = new Color(m.red, m.green, m.blue);
        b.graphics.drawImage(state.image, left, m.destY, c, null);
      } else {
        b.graphics.drawImage(state.image, left, m.destY, null);
      }
    } else {
      // Raw-pixel path: m.left and m.top select the source position inside the image, and the
      // drawn block is forced to the image size.
      int offset = 0;
      byte cb[] = state.pixelData;
      int width = state.width;
      int height = state.height;
      // Overwrites the command's right and bottom, which also sets the size of the returned
      // rectangle.
      m.bottom = m.top + height;
      m.right = m.left + width;
      // Checks the byte array before writing any pixel: it needs ((bottom - 1) * width + right) *
      // 3 bytes. Example: a 4 by 2 image at left 0, top 0 needs (1 * 4 + 4) * 3 = 24 bytes,
      // exactly 4 * 2 * 3; a shorter array draws nothing and returns null.
      if ((offset + ((((m.bottom - 1) * width) + m.right) * 3)) <= cb.length) {
        // setRGB writes into the image directly and ignores the Graphics clip, so each pixel is
        // tested against the current clip by hand; a null clip lets every pixel through.
        Shape oldClip = b.graphics.getClip();
        for (int yoffs = 0; yoffs < (m.bottom - m.top); yoffs++) {
          int n = offset + ((((m.top + yoffs) * width) + m.left) * 3);
          int n2 = (((m.destY + yoffs) * b.bounds.width) + left) *
              3;
          for (int xoffs = 0; xoffs < (m.right - m.left); xoffs++) {
            int r = cb[n] & 0xff;
            int g = cb[n + 1] & 0xff;
            int blue = cb[n + 2] & 0xff;
            // Color keying: when the entry's visible flag is set, pixels whose red, green and blue
            // equal offsetX, offsetY and frameCount are skipped; with the flag clear every pixel
            // is drawn.
            if (!state.visible ||
                (r != state.offsetX || g != state.offsetY ||
                blue != state.frameCount)) {
              // Alpha is forced to 0xff before setRGB.
              int rgb = 0xff << 24 | r << 16 | g << 8 | blue;
              if (oldClip == null || oldClip.contains(left + xoffs,
                  m.destY + yoffs)) {
                b.image.setRGB(left + xoffs, m.destY + yoffs, rgb);
              }
            }
            n += 3;
            n2 += 3;
          }
        }
      } else {
        if (flag) {
          flipped = false;
        }
        return null;
      }
    }
    // Width and height come from right - left and bottom - top, which the raw path set to the
    // image size; for format 1 images they are whatever the command carried.
    if (m.layer == targetLayer) {
      result = new Rectangle(left, m.destY, m.right - m.left, m.bottom - m.top);
    }
    if (flag) {
      flipped = false;
    }
    return result;
  }

  /**
   * Same big-endian read as readInt32, as the instance method storeImage uses.
   */
  int readBigEndianInt(byte buffer[], int n) {
    return ((buffer[n] & 0xff) << 24) | ((buffer[n + 1] & 0xff) << 16) |
        ((buffer[n + 2] & 0xff) << 8) | (buffer[n + 3] & 0xff);
  }

  /**
   * Decodes an image command's payload into an ImageState and stores it under m.imageId, replacing
   * any entry with that id. m.layer selects the format: 0 is a raw header plus RGB or
   * palette-indexed pixels, 1 is image file bytes decoded through ImageIcon, and any other value
   * stores an entry with no pixels.
   */
  void storeImage(DrawCommand m) {
    int ptr = 0;
    ImageState state = new ImageState();
    // originX keeps the format selector that drawCachedImage branches on, and originY keeps the
    // id.
    state.originX = m.layer;
    state.originY = m.imageId;
    if (state.originY == 8) {
      ptr = 0;
    }
    switch (state.originX) {
      case 0:

        // Raw header of 20 bytes: width, height and pixel-data offset as big-endian ints, a flag
        // byte, three key-color bytes, and an int that is 1 for palette-indexed data.
        state.width = readBigEndianInt(m.data, ptr);
        ptr += 4;
        state.height = readBigEndianInt(m.data, ptr);
        ptr += 4;
        int dataOffset = readBigEndianInt(m.data, ptr);
        ptr += 4;
        int flags = m.data[ptr] & 0xff;
        ptr++;
        // A flag byte of exactly 128 turns color keying off; any other value turns it on.
        if (flags == 128) {
          state.visible = false;
        } else {
          state.visible = true;
        }
        // The key color is kept in offsetX, offsetY and frameCount as red, green and blue;
        // drawCachedImage compares each pixel against them.
        state.offsetX = m.data[ptr++] & 0xff;
        state.offsetY = m.data[ptr++] & 0xff;
        state.frameCount = m.data[ptr++] & 0xff;
        boolean indexed = readBigEndianInt(m.data, ptr) == 1;
        ptr += 4;
        if (indexed) {
          // palette of 256 RGB entries followed by one index byte per pixel
          int datalen = m.length - dataOffset;
          // The 768-byte palette, 256 entries of three bytes, starts right after the header at
          // byte 20.
          int colors = ptr;
          ptr += 768;
          // Each index byte from dataOffset up to m.length expands to the three palette bytes at
          // index * 3; for example index 2 copies palette bytes 6, 7 and 8.
          state.pixelData = new byte[datalen * 3];
          for (int i = 0, bstart = dataOffset; bstart < m.length;
              bstart++, i += 3) {
            int pixel = m.data[bstart] & 0xff;
            state.pixelData[i] = m.data[(pixel * 3) + colors];
            state.pixelData[i + 1] = m.data[(pixel * 3) + 1 + colors];
            state.pixelData[i + 2] = m.data[(pixel * 3) + 2 + colors];
          }
        } else {
          // Unindexed data is already three bytes per pixel and is copied as-is from dataOffset up
          // to m.length.
          state.pixelData = new byte[m.length - dataOffset];
          System.arraycopy(m.data, dataOffset, state.pixelData, 0, m.length -
              dataOffset);
        }
        break;
      case 1:

        // The bytes are decoded as an image file; drawCachedImage later takes this image's own
        // width.
        state.image = new ImageIcon(m.data).getImage();
        break;
      default:
        break;
    }
    // Keys are boxed ints, matching the lookups in drawCachedImage, drawImageAt and drawListItem.
    imageCache.put(new Integer(m.imageId), state);
  }

  /**
   * Layer whose drawing is visible, set by command 19 with option 1 and reset to -1 by any other
   * option; primitives return a rectangle only for commands on this layer.
   */
  int targetLayer = -1;

  /**
   * Holds the previous placement when the canvas moves or the base layer resizes (commands 20 and
   * 21), and the new placement when layer 0 is created or setOrigin runs.
   */
  Rectangle dirtyRect = new Rectangle();

  /**
   * Applies one command and returns the changed area in this component's parent coordinates, or
   * null when nothing visible changed. Most drawing cases first load mirrored from the target
   * layer's ready flag, so mirroring follows the layer and not the previous command.
   */
  Rectangle executeCommand(DrawCommand m) {
    Rectangle result = null;
    switch (m.type) {
      case 1:

        // A layer with zero width or zero height is created as 1 by 1 at (0, 0) instead.
        if (m.right - m.left == 0 || m.bottom - m.top == 0) {
          m.right = 1;
          m.left = 0;
          m.bottom = 1;
          m.top = 0;
        }
        if (m.layer == 5) {
        }
        // Creating a layer replaces whatever buffer held that slot, dropping its previous
        // contents.
        layers[m.layer] = new OffscreenBuffer(this, m.left, m.top, m.right, m.bottom, m.option);

        // Creating layer 0 sets up the canvas: view bounds at the layer's position shifted by
        // origin and offset, the session font sized to the layer, the ready flag and the cache id
        // check.
        if (m.layer == 0) {
          int x = m.left + origin.x + offset.x;
          int y = m.top + origin.y + offset.y;
          setViewBounds(x, y, m.right - m.left, m.bottom - m.top);
          dirtyRect.setRect(x, y, m.right - m.left, m.bottom - m.top);
          font = MainApp.getInstance().protocolDispatcher.session.font;
          font.setBounds(layers[m.layer].bounds.width, layers[m.layer].bounds.height);
          ready = true;
          // A cacheId different from the one last read empties the cache; the same id keeps
          // restored images usable.
          lastSavedId = m.cacheId;
          if (lastSavedId != savedId) {
            imageCache.clear();
          }
        }
        break;

      case 2:

        // Drops the layer, so later drawing commands on this slot need it created again; removing
        // layer 0 also makes isValid return false.
        layers[m.layer] = null;
        if (m.layer == 5) {
        }
        if (m.layer == 0) {
          ready = false;
        }
        break;

      case 3:

        // Mirroring comes from the source layer here, but copyArea also checks the destination
        // layer's ready flag.
        mirrored = layers[m.layer].ready;
        if (m.option == 5) {
        }
        result = copyArea(m);
        break;

      case 4:

        OffscreenBuffer buf = layers[m.layer];
        mirrored = layers[m.layer].ready;
        // subType 1 sets the drawing color; any other value sets the background color that
        // Graphics2D.clearRect uses and drawTextButton reads.
        if (m.subType == 1) {
          buf.graphics.setColor(new Color(m.red, m.green, m.blue));
        } else {
          buf.graphics.setBackground(new Color(m.red, m.green, m.blue));
        }
        break;

      case 5:

        mirrored = layers[m.layer].ready;
        buf = layers[m.layer];
        int width = m.right - m.left;
        int height = m.bottom - m.top;
        // The mirrored clip starts at 1023 - right, the same reflection as 1023 - (left + width).
        if (!flipped && mirrored) {
          buf.graphics.setClip(1023 - m.right, m.top, width, height);
        } else {
          buf.graphics.setClip(m.left, m.top, width, height);
        }
        break;

      case 6:

        storeImage(m);
        break;

      case 7:

        mirrored = layers[m.layer].ready;
        // Only horizontal and vertical lines and single points are drawn; option is the line
        // style, 0 dotted and 1 solid.
        drawLineSegment(layers[m.layer].graphics, m.left, m.top, m.right, m.bottom, m.option);
        if (m.layer == targetLayer) {
          result = new Rectangle(m.left, m.top, m.right - m.left, m.bottom -
              m.top);
        }
        break;

      case 8:

        mirrored = layers[m.layer].ready;
        buf = layers[m.layer];
        width = m.right - m.left;
        height = m.bottom - m.top;
        int startX = m.left;
        // Option 1 fills with a left-to-right gradient from a darker to a brighter shade of the
        // current color across the rectangle's width.
        if (m.option == 1) {
          Color darker = buf.graphics.getColor().darker();
          Color brighter = buf.graphics.getColor().brighter();
          GradientPaint paint = new GradientPaint(startX, m.top, darker, startX +
              width, m.top, brighter);
          buf.graphics.setPaint(paint);
        }
        fillRectMirrored((Graphics) buf.graphics, startX,
            m.top, width, height);
        buf.graphics.setPaint(null);
        if (m.layer == targetLayer) {
          result = new Rectangle(m.left, m.top, width, height);
        }
        break;

      case 9:
      case 22:

        mirrored = layers[m.layer].ready;
        // Types 9 and 22 both go to drawText.
        result = drawText(m);
        break;

      case 10:

        mirrored = layers[m.layer].ready;
        result = drawCachedImage(m);
        break;

      case 11:

        buf = layers[m.layer];
        mirrored = layers[m.layer].ready;
        // Single pixel in the current color.
        fillRectMirrored((Graphics) buf.graphics, m.left, m.top, 1, 1);
        if (m.layer == targetLayer) {
          result = new Rectangle(m.left, m.top, 1, 1);
        }
        break;

      case 13:

        buf = layers[m.layer];
        mirrored = layers[m.layer].ready;
        // Only stores type and flag on the layer; nothing is drawn.
        buf.type = m.option;
        if (m.subType == 1) {
          buf.flag = true;
        } else {
          buf.flag = false;
        }
        break;

      case 14:

        mirrored = layers[m.layer].ready;
        // Option 2 draws a sunken border and option 1 a raised frame; other options do nothing.
        switch (m.option) {
          case 2:

            result = drawInsetBorder(m);
            break;
          case 1:

            result = drawFrame(m);
            break;
          default:
            break;
        }
        break;

      case 15:

        mirrored = layers[m.layer].ready;
        switch (m.option) {
          case 3:

            // Option 3 draws only the icon when there is no label text, and the icon with its
            // label otherwise.
            if (m.data == null || m.data.length == 0) {
              result = drawIcon(m);
            } else {
              result = drawTextButton(m);
            }
            break;
          case 2:

            result = drawButton(m);
            break;
          case 1:

            result = drawListItem(m);
            break;
          default:
            break;
        }
        break;

      case 16:

        mirrored = layers[m.layer].ready;
        // drawArrow always returns null, so this command never reports a changed area.
        result = drawArrow(m);
        break;

      case 17:

        mirrored = layers[m.layer].ready;
        result = drawScrollBar(m);
        break;

      case 18:

        mirrored = layers[m.layer].ready;
        result = drawCheckBox(m);
        break;

      case 19:

        buf = layers[m.layer];
        mirrored = layers[m.layer].ready;
        // Option 1 makes this layer the visible one: the component takes the layer's size, shows
        // itself and reports the whole layer. Any other option hides the component and clears
        // targetLayer.
        if (m.option == 1) {
          targetLayer = m.layer;
          bounds.setSize(buf.bounds.width, buf.bounds.height);
          bufferWidth = buf.bounds.width;
          bufferHeight = buf.bounds.height;
          result = buf.bounds;
          setVisible(true);
        } else {
          setVisible(false);
          targetLayer = -1;
        }
        break;

      case 20:

        mirrored = layers[m.layer].ready;
        // dirtyRect records the position before the move; the component then moves to origin plus
        // the new (left, top).
        dirtyRect.setLocation(origin.x + offset.x, origin.y + offset.y);
        offset.x = m.left;
        offset.y = m.top;
        setLocation(origin.x + offset.x, origin.y + offset.y);
        // While visible, the target layer's full bounds are reported.
        if (isVisible()) {
          result = layers[targetLayer].bounds;
        }
        break;

      case 21:

        mirrored = layers[m.layer].ready;
        // Resizes layer 0 to (left, top) whatever m.layer is, recording the old size in dirtyRect.
        // The buffer gets a new blank image and Graphics, so its previous pixels and any color or
        // clip set on the old Graphics are gone.
        buf = layers[0];
        dirtyRect.setSize(buf.bounds.width, buf.bounds.height);
        buf.bounds.width = m.left;
        buf.bounds.height = m.top;
        bounds.setSize(buf.bounds.width, buf.bounds.height);
        bufferWidth = buf.bounds.width;
        bufferHeight = buf.bounds.height;
        buf.image = new BufferedImage(buf.bounds.width, buf.bounds.height,
            BufferedImage.TYPE_INT_RGB);
        buf.graphics = (Graphics2D) buf.image.getGraphics();
        if (isVisible()) {
          result = layers[targetLayer].bounds;
        }
        break;

      case 23:

        // Sets mirroring directly from option and stores the same value as layer 1's ready flag,
        // so later commands on layer 1 keep mirroring; layer 1 must exist.
        if (m.option == 1) {
          mirrored = true;
        } else {
          mirrored = false;
        }
        layers[1].ready = mirrored;
        break;

      case 24:

        // m.layer carries the value passed to the toolbar here, not a layer index.
        ToolbarPanel.getInstance().setCursorLock(m.layer);
        break;

      case 25:

        // Opens the popup text field; nothing is drawn.
        beginTextEdit(m);
        break;

      default:
        break;
    }
    // Copy before translating, because some cases return a layer's own bounds object and shifting
    // it in place would move that layer.
    if (result != null) {
      result = new Rectangle(result);
      result.x += origin.x + offset.x;
      result.y += origin.y + offset.y;
    }
    return result;
  }

  /**
   * Sets a w by h clip at (x, y), reflected to start at 1023 - (x + w) when mirroring applies.
   */
  void setClipArea(Graphics g, int x, int y, int w, int h) {
    if (!flipped && mirrored) {
      g.setClip(1023 - (x + w), y, w, h);
    } else {
      g.setClip(x, y, w, h);
    }
  }

  /**
   * Fills a rectangle, reflecting it once when needed; the other primitives do every solid fill
   * through it so they share the flipped guard.
   */
  void fillRectMirrored(Graphics g, int x, int y, int w, int h) {
    boolean flag = false;
    if (!flipped && mirrored) {
      x = 1023 - (x + w);
      flipped = true;
      flag = true;
    }
    g.fillRect(x, y, w, h);
    if (flag) {
      flipped = false;
    }
  }

  /**
   * Draws the command's text with the bitmap font, clipped to the command's box intersected with
   * the current clip, and reports the measured text width at a fixed height of LAYER_HEIGHT. Empty
   * data returns null.
   */
  Rectangle drawText(DrawCommand m) {
    int x = m.left;
    int w = m.right - m.left;
    int width;
    Rectangle result = null;
    String s = "";
    if (m.data.length == 0) {
      return null;
    }
    try {
      if (m.data[0] == 0x15) {
        s = "";
      }
      // The last byte of data is left out of the string; bytes are read as ISO-8859-1, one char
      // per byte.
      s = new String(m.data, 0, m.data.length - 1, "ISO-8859-1");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    boolean flag = false;
    // For mirroring, the measured width capped at the box width is what gets reflected: text 60
    // wide at x 100 in an 80-wide box starts at 1023 - 160 = 863.
    if ((!flipped && mirrored)) {
      width = font.measureWidthInMode(s, m.option, false);
      if (width > w) {
        width = w;
      }
      x = 1023 - (x + width);
      flipped = true;
      flag = true;
    }
    OffscreenBuffer b = layers[m.layer];
    int h = m.bottom - m.top;
    width = m.right - m.left;
    // Bits 64 and 128 of option request bold; the low six bits pick the font mode.
    boolean bold = (m.option & (64 + 128)) > 0;
    font.setBounds(b.bounds.width, b.bounds.height);
    Shape oldClip = b.graphics.getClip();
    Rectangle oldClipRect = b.graphics.getClipBounds();
    Rectangle clipRect = new Rectangle(x, m.top, width, h);
    // An existing clip narrows the text box; with no clip, the box alone is used, and the original
    // clip shape is restored afterwards.
    if (oldClipRect != null) {
      oldClipRect = clipRect.intersection(oldClipRect);
    }
    if (oldClipRect == null) {
      b.graphics.setClip(clipRect);
    } else {
      b.graphics.setClip(oldClipRect);
    }
    int textWidth = 0;
    int selLen = 0;
    int selColor = 0;
    // When imageId is 22, subType and style are read as a length and a color; a non-zero style
    // then skips drawing entirely and textWidth stays 0.
    if (m.imageId == 22) {
      selLen = m.subType;
      selColor = m.style;
    }
    if (selColor == 0) {
      textWidth = font.drawString(b.graphics, m.option & 63, x, m.top, s, bold);
    }
    b.graphics.setClip(oldClip);
    if (m.layer == targetLayer) {
      // The reported box starts at the unmirrored left edge.
      result = new Rectangle(m.left, m.top, textWidth, LAYER_HEIGHT);
    }
    if (flag) {
      flipped = false;
    }
    return result;
  }

  /**
   * Draws a whole cached image through drawCachedImage by building a command with source position
   * (0, 0), the cached size and the key color. A missing image only sets pendingId.
   */
  void drawImageAt(int layer, int x, int y, int id) {
    DrawCommand m = new DrawCommand();
    ImageState state = (ImageState) imageCache.get(new Integer(id));
    m.left = 0;
    m.top = 0;
    m.right = 0;
    m.bottom = 0;
    m.destX = x;
    m.destY = y;
    m.imageId = id;
    m.transparent = 0;
    m.red = 0;
    m.green = 0;
    m.blue = 0;
    m.layer = layer;
    if (state != null) {
      m.right = state.width;
      m.bottom = state.height;
      // For format 1 images, a set visible flag makes drawCachedImage fill transparent areas with
      // the key color.
      m.transparent = state.visible ? 1 : 0;
      m.red = state.offsetX;
      m.green = state.offsetY;
      m.blue = state.frameCount;
    }
    drawCachedImage(m);
  }

  /**
   * Shadow, highlight, dark shadow and face colors are combined by drawFrame, drawInsetBorder and
   * drawSunkenBorder into raised and sunken 3D edges.
   */
  Color shadowColor = new Color(128, 128, 128);

  Color blackColor = new Color(0, 0, 0);

  Color highlightColor = Color.white;

  Color darkShadowColor = new Color(88, 88, 88);

  Color faceColor = new Color(212, 208, 200);

  Color disabledTextColor = new Color(128, 128, 128);

  /**
   * One-pixel stroke with 2-unit dashes, set around focus outlines and restored afterwards.
   */
  Stroke dashedStroke = new BasicStroke(
      1.0f,
      BasicStroke.CAP_SQUARE,
      BasicStroke.JOIN_BEVEL,
      0,
      new float[] {
        2
      },
      0);

  /**
   * Draws one row of a tree-like list for subType 1 to 4 (other subtypes draw nothing): indent
   * lines per level, an optional box with a minus or plus sign, an optional small check box,
   * cached image m.imageId and the label. style is the nesting level, flags holds the indent-line
   * bits, and extFlags holds the row bits.
   */
  Rectangle drawCheckBox(DrawCommand m) {
    OffscreenBuffer b = null;
    b = layers[m.layer];
    int left = m.left;
    int top = m.top;
    int right = m.right;
    int bottom = m.bottom;
    int width = right - left;
    int height = bottom - top;
    font.setBounds(b.bounds.width, b.bounds.height);
    String s = "";
    try {
      s = new String(m.data, 0, m.data.length, "ISO-8859-1");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    int txtwidth = font.measureWidthInMode(s, m.option, false);
    font.getCellHeight(m.style);
    boolean isShowing = m.subType == 1;
    boolean isRadio = m.subType == 2;
    boolean isDropMenuButton = m.subType == 3;
    boolean isDropMenu = m.subType == 4;
    int bitMask = m.style;
    int flags1 = m.flags;
    int flags2 = m.extFlags;
    int image = m.imageId;
    int x = 0;
    int y = 0;
    if (isShowing || isRadio || isDropMenuButton || isDropMenu) {
      // Bit 0x100000 of extFlags skips both the background fill and the focus outline.
      if ((flags2 & 0x100000) == 0) {
        b.graphics.setColor(highlightColor);
        fillRectMirrored((Graphics) b.graphics, left, top, right - left, bottom -
            top);
      }
      b.graphics.setColor(shadowColor);
      // one indent column per level; a set bit draws the parent's connecting line
      for (x = left + 2 + 4,
          y = Integer.MIN_VALUE,
          bitMask = 0; 
          bitMask < m.style;
          bitMask++, x += 20) {
        // Because >> sign-extends, Integer.MIN_VALUE >> k has the top k + 1 bits set, so level k
        // draws its line when any of those bits of flags is set; level 2 tests mask 0xE0000000.
        // Columns start at left + 6 and step 20 pixels, and only subType 1 draws them.
        if (isShowing && (flags1 & (y >> bitMask)) != 0) {
          drawLineSegment(b.graphics, x, top + 1, x, bottom, 0);
        }
      }
      // After the loop x = left + 2 + 20 * level, the left edge of this row's box.
      x -= 4;
      // Bit 0x40000 draws a 9 by 9 box at (x, top + 3) holding a horizontal bar, plus a vertical
      // bar unless bit 0x20000 is set.
      if ((flags2 & 0x40000) != 0) {
        b.graphics.setColor(Color.black);
        drawLineSegment(b.graphics, x + 2, top + 7, x + 7, top + 7,
            1);
        if ((flags2 & 0x20000) == 0) {
          drawLineSegment(b.graphics, x + 4, top + 5, x + 4,
              top + 10,
              1);
        }
        b.graphics.setColor(shadowColor);
        drawOutline(b.graphics, x, top + 3, x + 9 - x, (top + 12) - (top + 3),
            1);
        // For subTypes 1 and 3, a connector runs right from the box, a line rises to the row top
        // when the level is above 0, and a dotted line continues down unless bit 0x80000 is set.
        if (isShowing || isDropMenuButton) {
          Stroke oldStroke = b.graphics.getStroke();
          b.graphics.setStroke(dashedStroke);
          drawLineSegment(b.graphics, x + 10, top + 7, x + 16,
              top + 7, 1);
          b.graphics.setStroke(oldStroke);
          if (m.style > 0) {
            drawLineSegment(b.graphics, x + 4, top, x + 4, top +
                3,
                1);
          }
          if ((flags2 & 0x80000) == 0) {
            drawLineSegment(b.graphics, x + 4, (top + 11), x + 4,
                (top + 16),
                0);
          }
        }
      } else {
        // Without a box, a dotted connector runs right, and the vertical line covers the full row
        // height or, with bit 0x80000 set, only the top part down to top + 7.
        if (isShowing || isDropMenuButton) {
          b.graphics.setColor(shadowColor);
          drawLineSegment(b.graphics, x + 6, top + 7, x + 16,
              top + 7, 0);
          if ((flags2 & 0x80000) == 0) {
            drawLineSegment(b.graphics, x + 4, (top), x + 4,
                (top + 16),
                0);
          } else {
            drawLineSegment(b.graphics, x + 4, (top), x + 4, top +
                7,
                1);
          }
        }
      }
      // SubTypes 3 and 4 add a 12 by 12 sunken box 16 pixels further right, with a check glyph
      // when bit 0x200000 is set.
      if (isDropMenuButton || isDropMenu) {
        DrawCommand box = new DrawCommand();
        x += 16;
        int n = x;
        int n2 = top + 2;
        box.layer = m.layer;
        box.left = n;
        box.top = n2;
        box.right = n + 14 - 2;
        box.bottom = n2 + 14 - 2;
        drawInsetBorder(box);
        if ((flags2 & 0x200000) != 0) {
          b.graphics.setColor(Color.black);
          box.subType = 9;
          box.length = 4;
          box.left = n + 6;
          box.top = n2 + 12 - 3;
          drawArrow(box);
        }
      }
      // The image goes 16 pixels after that, and the label 20 pixels after the image's x.
      x += 16;
      drawImageAt(m.layer, x, top, image);
      // Bit 2 paints a blue background behind the label, starting at x + 18 and four pixels wider
      // than the text, and draws the text in the highlight color; otherwise the text is black.
      if ((flags2 & 2) != 0) {
        Color bkgrndColor = new Color(49, 106, 197);
        b.graphics.setColor(bkgrndColor);
        fillRectMirrored((Graphics) b.graphics, x + 18, top, (x + txtwidth + 22) -
            (x + 18),
            bottom - top);
        b.graphics.setColor(highlightColor);
      } else {
        b.graphics.setColor(Color.black);
      }
      drawStringAt(b, m.option, x + 20, top, s, false);
      // Bit 4 outlines the label with a dotted line, yellow on the blue background and black
      // otherwise.
      if ((flags2 & 4) != 0) {
        if ((flags2 & 2) != 0) {
          b.graphics.setColor(Color.yellow);
        } else {
          b.graphics.setColor(Color.black);
        }
        Stroke oldStroke = b.graphics.getStroke();
        b.graphics.setStroke(dashedStroke);
        if ((flags2 & 0x100000) == 0) {
          drawOutline(b.graphics, x + 18, top, (x + txtwidth + 22) -
              (x + 18),
              bottom - top,
              0);
        }
        b.graphics.setStroke(oldStroke);
      }
    }
    Rectangle result = null;
    if (m.layer == targetLayer) {
      result = new Rectangle(left, top, width, height);
    }
    return result;
  }

  /**
   * When mirroring applies, x becomes 1023 - (x + width) using the measured width, so the text
   * occupies the reflected span, and the font then draws it unflipped.
   */
  void drawStringAt(OffscreenBuffer buf, int param, int x, int y, String str,
      boolean bold) {
    boolean flag = false;
    if (!flipped && mirrored) {
      x = 1023 - (x + font.measureWidthInMode(str, param, bold));
      flipped = true;
      flag = true;
    }
    font.drawString(buf.graphics, param, x, y, str, bold);
    if (flag) {
      flipped = false;
    }
  }

  /**
   * Solid one-pixel shadow outline from (left, top) to (right, bottom) with a face-colored fill
   * inside; with left 0 and right 10 the fill covers x 1 to 8.
   */
  void drawSunkenBorder(Graphics2D g, int left, int top, int right, int bottom) {
    g.setColor(shadowColor);
    drawOutline(g, left, top, right - left, bottom - top, 1);
    g.setColor(faceColor);
    fillRectMirrored((Graphics) g, left + 1, top + 1, (right - 1) -
        (left + 1),
        (bottom - 1) - (top + 1));
  }

  /**
   * Draws a scroll bar only when subType is 1: two square end buttons, the track between them and
   * a raised thumb. style 1 means horizontal; flags is the thumb offset and extFlags its length,
   * and layout bits 0x40 and 0x80 draw the first or second button sunken.
   */
  Rectangle drawScrollBar(DrawCommand m) {
    Rectangle result = null;
    OffscreenBuffer buf = layers[m.layer];
    int left = m.left;
    int top = m.top;
    int right = m.right;
    int bottom = m.bottom;
    int w = right - left;
    int h = bottom - top;
    boolean horiz = m.style == 1;
    // The end buttons are square, with a side equal to the bar's thickness.
    int arrowSize = horiz ? bottom - top : right - left;
    int mode = m.subType;
    int thumbOffset = m.flags;
    int thumbSize = m.extFlags;
    int flags2 = m.layout;
    DrawCommand cmd2 = new DrawCommand();
    cmd2.layer = m.layer;
    if (mode == 1) {
      if (horiz) {
        if ((flags2 & 0x40) != 0) {
          drawSunkenBorder(buf.graphics, left, top, left + arrowSize, bottom);
        } else {
          cmd2.left = left;
          cmd2.top = top;
          cmd2.right = left + arrowSize;
          cmd2.bottom = bottom;
          drawFrame(cmd2);
        }
        buf.graphics.setColor(Color.black);
        cmd2.subType = 3;
        cmd2.left = left + 6;
        // Arrow tips sit 6 pixels in from the start edge and 7 pixels in from the end edge,
        // centred across the bar.
        cmd2.top = (bottom + top) / 2;
        cmd2.length = 4;
        drawArrow(cmd2);
        if ((flags2 & 0x80) != 0) {
          drawSunkenBorder(buf.graphics, right - arrowSize, top, right,
              bottom);
        } else {
          cmd2.left = right - arrowSize;
          cmd2.top = top;
          cmd2.right = right;
          cmd2.bottom = bottom;
          drawFrame(cmd2);
        }
        buf.graphics.setColor(Color.black);
        cmd2.subType = 4;
        cmd2.left = right - 7;
        cmd2.top = (bottom + top) / 2;
        cmd2.length = 4;
        drawArrow(cmd2);
      } else {
        if ((flags2 & 0x40) != 0) {
          drawSunkenBorder(buf.graphics, left, top, right, top + arrowSize);
        } else {
          cmd2.left = left;
          cmd2.top = top;
          cmd2.right = right;
          cmd2.bottom = top + arrowSize;
          drawFrame(cmd2);
        }
        buf.graphics.setColor(Color.black);
        cmd2.subType = 1;
        cmd2.left = (right + left) / 2;
        cmd2.top = top + 6;
        cmd2.length = 4;
        drawArrow(cmd2);
        if ((flags2 & 0x80) != 0) {
          drawSunkenBorder(buf.graphics, left, bottom - arrowSize, right,
              bottom);
        } else {
          cmd2.left = left;
          cmd2.top = bottom - arrowSize;
          cmd2.right = right;
          cmd2.bottom = bottom;
          drawFrame(cmd2);
        }
        buf.graphics.setColor(Color.black);
        cmd2.subType = 2;
        cmd2.left = (right + left) / 2;
        cmd2.top = bottom - 7;
        cmd2.length = 4;
        drawArrow(cmd2);
      }
      // The track is a fixed light gray, filled between the two buttons before the thumb is drawn
      // over it.
      Color scrollBarColor = new Color(236, 236, 236);
      buf.graphics.setColor(scrollBarColor);
      if (horiz) {
        fillRectMirrored((Graphics) buf.graphics, left + arrowSize, top,
            (right - arrowSize) - (left + arrowSize),
            bottom - top);
        // The thumb offset counts from the bar's start edge, not from the end of the first button,
        // so an offset of 0 puts the thumb over that button.
        cmd2.left = left + thumbOffset;
        cmd2.top = top;
        cmd2.right = left + thumbOffset + thumbSize;
        cmd2.bottom = bottom;
        drawFrame(cmd2);
      } else {
        fillRectMirrored((Graphics) buf.graphics, left, top + arrowSize,
            right - left,
            bottom - arrowSize - (top + arrowSize));
        cmd2.left = left;
        cmd2.top = top + thumbOffset;
        cmd2.right = right;
        cmd2.bottom = top + thumbOffset + thumbSize;
        drawFrame(cmd2);
      }
      if (m.layer == targetLayer) {
        result = new Rectangle(left, top, w, h);
      }
    }
    return result;
  }

  /**
   * Draws a filled glyph with its tip or centre at (left, top) and size length in the current
   * color, and returns null for every subtype. subType 1 to 4 point up, down, left and right, 9 is
   * a check mark and 10 is two bars that step toward each other.
   */
  Rectangle drawArrow(DrawCommand m) {
    int x = m.left;
    int i;
    int n1;
    boolean flag = false;
    // Only the point x is reflected, as 1023 - x; the glyph's shape is not flipped, so a
    // left-pointing arrow still points left.
    if (!flipped && mirrored) {
      // mirror x
      x = 1023 - x;
      flipped = true;
      flag = true;
    }
    Rectangle result = null;
    OffscreenBuffer b = layers[m.layer];
    int y = m.top;
    int size = m.length;
    switch (m.subType) {
      case 1:

        // Row i spans x - i to x + i + 1, so with length 4 the rows are 1, 3, 5 and 7 pixels wide.
        for (i = 0; i < size; i++) {
          drawLineSegment(b.graphics, x - i, y + i, (x + i) + 1,
              y + i, 1);
        }
        break;
      case 2:

        for (i = 0; i < size; i++) {
          drawLineSegment(b.graphics, x - i, y - i, (x + i) + 1,
              y - i, 1);
        }
        break;
      case 3:

        for (i = 0; i < size; i++) {
          drawLineSegment(b.graphics, x + i, y - i, x + i, (y + i) + 1,
              1);
        }
        break;
      case 4:

        for (i = 0; i < size; i++) {
          drawLineSegment(b.graphics, x - i, y - i, x - i, (y + i) + 1,
              1);
        }
        break;
      case 9:

        // check mark
        for (i = size - 1; i > 0; i--) {
          drawLineSegment(b.graphics, x - i, y - i, x - i, y - i + 2, 1);
        }
        for (i = 0; i < size; i++) {
          drawLineSegment(b.graphics, x + i, y - i - 2, x + i, y - i, 1);
        }
        break;
      case 10:

        // cross
        int thickness = (size + 1) / 3;
        // Example: length 6 gives thickness (6 + 1) / 3 = 2; the bars start at x - 3 - 1 and x + 3
        // + 1, each thickness wide, and move one pixel inward per row for 6 rows.
        n1 = x - (size / 2) - (((thickness + 1) / 2));
        int n2 = y - (size / 2);
        int n3;
        n3 = x + (size / 2) + (((thickness + 1) / 2));
        for (i = size; i > 0; i--) {
          drawLineSegment(b.graphics, n1, n2, n1 + thickness, n2, 1);
          drawLineSegment(b.graphics, n3 - thickness, n2, n3, n2, 1);
          n1++;
          n3--;
          n2++;
        }
        break;
      default:
        break;
    }
    if (flag) {
      // unflip
      flipped = false;
    }
    return result;
  }

  /**
   * subType 1 draws a 12-pixel rounded shape from pixel runs in four shades, with a centre dot
   * when flags bit 2 is set; subType 2 draws a 14 by 14 sunken box with a check mark when bit 2 is
   * set. Flags bit 1 picks the highlight fill over the face fill and a black mark over a darker
   * one. Always returns null.
   */
  Rectangle drawIcon(DrawCommand m) {
    Rectangle result = null;
    OffscreenBuffer buf = layers[m.layer];
    int left = m.left;
    int top = m.top;
    if (m.subType == 1) {
      if ((m.flags & 1) != 0) {
        buf.graphics.setColor(highlightColor);
      } else {
        buf.graphics.setColor(faceColor);
      }
      fillRectMirrored((Graphics) buf.graphics, left + 2, top + 2, 9, 9);
      buf.graphics.setColor(shadowColor);
      drawLineSegment(buf.graphics, left + 4, top, left + 8, top,
          1);
      drawLineSegment(buf.graphics, left + 2, top + 1, left + 10, top + 1,
          1);
      drawLineSegment(buf.graphics, left, top + 4, left, top + 8,
          1);
      drawLineSegment(buf.graphics, left + 1, top + 2, left + 1, top +
          10,
          1);
      buf.graphics.setColor(darkShadowColor);
      drawLineSegment(buf.graphics, left + 4, top + 1, left + 8, top +
          1,
          1);
      drawLineSegment(buf.graphics, left + 1, top + 4, left + 1, top +
          8,
          1);
      drawLineSegment(buf.graphics, left + 2, top + 2, left + 4, top +
          2,
          1);
      drawLineSegment(buf.graphics, left + 2, top + 2, left + 2, top +
          4,
          1);
      drawLineSegment(buf.graphics, left + 8, top + 2, left + 10, top +
          2,
          1);
      drawLineSegment(buf.graphics, left + 2, top + 8, left + 3, top +
          8,
          1);
      buf.graphics.setColor(faceColor);
      drawLineSegment(buf.graphics, left + 2, top + 9, left + 4, top +
          9,
          1);
      drawLineSegment(buf.graphics, left + 4, top + 10, left + 8, top +
          10,
          1);
      drawLineSegment(buf.graphics, left + 8, top + 9, left + 10, top +
          9,
          1);
      drawLineSegment(buf.graphics, left + 9, top + 8, left + 9, top +
          10,
          1);
      drawLineSegment(buf.graphics, left + 10, top + 4, left + 10,
          top + 8,
          1);
      drawLineSegment(buf.graphics, left + 9, top + 3, left + 10, top +
          3,
          1);
      drawLineSegment(buf.graphics, left + 10, top + 10, left + 11,
          top + 10,
          1);
      buf.graphics.setColor(highlightColor);
      drawLineSegment(buf.graphics, left + 4, top + 11, left + 8, top +
          11,
          1);
      drawLineSegment(buf.graphics, left + 11, top + 4, left + 11,
          top + 8,
          1);
      if ((m.flags & 2) != 0) {
        if ((m.flags & 1) != 0) {
          buf.graphics.setColor(Color.black);
        } else {
          buf.graphics.setColor(highlightColor);
        }
        fillRectMirrored((Graphics) buf.graphics, left + 5, top + 4, 2,
            4);
        fillRectMirrored((Graphics) buf.graphics, left + 4, top + 5, 4,
            2);
      }
    } else {
      if (m.subType == 2) {
        // Overwrites m's bounds so drawInsetBorder draws the 14 by 14 box; callers that reuse m
        // see the change.
        m.left = left;
        m.top = top;
        m.right = left + 14;
        m.bottom = top + 14;
        drawInsetBorder(m);
        if ((m.flags & 1) != 0) {
          buf.graphics.setColor(highlightColor);
        } else {
          buf.graphics.setColor(faceColor);
        }
        fillRectMirrored((Graphics) buf.graphics, left + 2, top + 2, 11,
            10);
        if ((m.flags & 2) != 0) {
          if ((m.flags & 1) != 0) {
            buf.graphics.setColor(Color.black);
          } else {
            buf.graphics.setColor(darkShadowColor);
          }
          // The mark's coordinates count up from the box's bottom edge at top + 14.
          top += 14;
          drawLineSegment(buf.graphics, left + 4, top - 5, left + 4,
              top - 7, 1);
          drawLineSegment(buf.graphics, left + 5, top - 4, left + 5,
              top - 6, 1);
          drawLineSegment(buf.graphics, left + 6, top - 3, left + 6,
              top - 5, 1);
          drawLineSegment(buf.graphics, left + 7, top - 4, left + 7,
              top - 6, 1);
          drawLineSegment(buf.graphics, left + 8, top - 5, left + 8,
              top - 7, 1);
          drawLineSegment(buf.graphics, left + 9, top - 6, left + 9,
              top - 8, 1);
          drawLineSegment(buf.graphics, left + 10, top - 7, left +
              10,
              top - 9,
              1);
        }
      }
    }
    return result;
  }

  /**
   * Draws a subType 1 or 2 icon with its label to the right: the icon is centred vertically on
   * m.top and the label starts 18 or 20 pixels after left. Other subtypes return null without
   * drawing; otherwise the label box is returned for the visible layer.
   */
  Rectangle drawTextButton(DrawCommand m) {
    Rectangle result = null;
    OffscreenBuffer buf = layers[m.layer];
    int left = m.left;
    int top = m.top;
    Color foreColor = buf.graphics.getColor();
    Color bkColor = buf.graphics.getBackground();
    font.setBounds(buf.bounds.width, buf.bounds.height);
    String s = "";
    try {
      s = new String(m.data, 0, m.data.length, "ISO-8859-1");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    int width = font.measureWidthInMode(s, m.style, false);
    int height = font.getCellHeight(m.style);
    int state = m.flags;
    int iconWidth;
    int textLeft;
    if (m.subType == 1) {
      iconWidth = 12;
      textLeft = 18;
    } else {
      if (m.subType == 2) {
        iconWidth = 14;
        textLeft = 20;
      } else {
        return null;
      }
    }
    // Moves m.top up by half the icon size before drawIcon, which also changes m for the caller.
    m.top = top - iconWidth / 2;
    drawIcon(m);
    int textX = left + textLeft;
    int textY = top - height / 2;
    if (width > 0) {
      // Flags bit 1 clear gives a disabled look: a white copy one pixel right and down under gray
      // text.
      if ((state & 1) == 0) {
        if (m.subType != 4 && m.subType != 5) {
          buf.graphics.setColor(Color.white);
          drawStringAt(buf, m.style, textX + 1, textY + 1, s, false);
        }
        buf.graphics.setColor(disabledTextColor);
      } else {
        buf.graphics.setColor(Color.black);
      }
      drawStringAt(buf, m.style, textX, textY, s, false);
      // Flags bit 4 adds a dotted focus outline extending two pixels beyond the text on each side.
      if ((state & 4) != 0) {
        drawOutline(buf.graphics, textX - 2, textY, (textX + width + 2) -
            (textX - 2),
            height, 0);
      }
    }
    if (m.layer == targetLayer) {
      result = new Rectangle(textX, textY, width + 2, height);
    }
    return result;
  }

  /**
   * Draws a one-pixel rectangle outline, dotted for style 0 and solid for any other value. The
   * flipped guard stops the line helpers from reflecting again after x was reflected here.
   */
  void drawOutline(Graphics2D g, int x, int y, int w, int h, int style) {
    int i;
    boolean flag = false;
    if (!flipped && mirrored) {
      x = 1023 - (x + w);
      flipped = true;
      flag = true;
    }
    int right = x + w;
    int bottom = y + h;
    if (style == 0) {
      // Dotted: the top and left edges start one pixel in; the bottom and right edges start at the
      // corner when the height is even and one pixel in when it is odd.
      int n = (right - x) % 2;
      int m = (bottom - y) % 2;
      drawHorizontalLine(g, x + 1, y, right, style);
      if (m == 0) {
        drawHorizontalLine(g, x, bottom - 1, right, style);
      } else {
        drawHorizontalLine(g, x + 1, bottom - 1, right, style);
      }
      drawVerticalLine(g, x, y + 1, bottom, style);
      if (m == 0) {
        drawVerticalLine(g, right - 1, y, bottom, style);
      } else {
        drawVerticalLine(g, right - 1, y + 1, bottom, style);
      }
    } else {
      drawHorizontalLine(g, x, y, right, style);
      drawHorizontalLine(g, x, bottom - 1, right, style);
      drawVerticalLine(g, x, y, bottom, style);
      drawVerticalLine(g, right - 1, y, bottom, style);
    }
    if (flag) {
      flipped = false;
    }
  }

  /**
   * Draws a push button or label with optional cached image extFlags. subType 0 adds a raised
   * face, or a sunken one with flags bit 0x10, plus a focus outline; subType 3 adds only the focus
   * outline; subType 6 stacks the image above the text. A missing image sets pendingId and returns
   * null before anything is drawn.
   */
  Rectangle drawListItem(DrawCommand m) {
    Rectangle result = null;
    OffscreenBuffer buf = layers[m.layer];
    int left = m.left;
    int top = m.top;
    int right = m.right;
    int bottom = m.bottom;
    int width = right - left;
    int height = bottom - top;
    int flags = m.flags;
    int mode = m.subType;
    int img = m.extFlags;
    ImageState imgState = null;
    Color oldColor = buf.graphics.getColor();
    if (img > 0) {
      // load image
      imgState = (ImageState) imageCache.get(new Integer(img));
      if (imgState == null) {
        pendingId = img;
        pendingTaken = false;
        return result;
      }
    }
    if (mode == 0) {
      if ((flags & 0x10) != 0) {
        drawSunkenBorder(buf.graphics, left, top, right, bottom);
      } else {
        drawFrame(m);
      }
    }
    font.setBounds(buf.bounds.width, buf.bounds.height);
    String txt = "";
    try {
      txt = new String(m.data, 0, m.data.length, "ISO-8859-1");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    int width2 = font.measureWidthInMode(txt, m.style, false);
    int height2 = font.getCellHeight(m.style);
    int x;
    int y = 0;
    int imgY = 0;
    int imgX = 0;
    int offs = 0;
    // Pressed (bit 0x10) shifts the image, and in subType 6 also the text, one pixel right and
    // down.
    if ((flags & 0x10) != 0) {
      offs = 1;
    }
    // Image and text are centred as one block with a 5-pixel gap side by side or 4 pixels stacked.
    // Example: left 0, right 100, image 16 wide, text 40 wide gives block start (100 - 61) / 2 =
    // 19 and text start imgX = 19 + 21 = 40.
    if (img > 0) {
      int y2 = (top + bottom - (imgState.height > 0 ? imgState.height + 4 + height2 : height2)) /
          2;
      imgY = (imgState.height > 0 ? y2 + imgState.height + 4 : y2);
      x = (left + right - (imgState.width > 0 ? imgState.width + 5 + width2 : width2)) /
          2;
      imgX = (imgState.width > 0 ? x + imgState.width + 5 : x);
      if (mode == 6) {
        drawImageAt(m.layer, ((left + right - imgState.width) / 2) +
            offs, y2 + offs, img);
      } else {
        drawImageAt(m.layer, x + offs, ((top + bottom - imgState.height) / 2) +
            offs, img);
      }
    }
    if (mode == 0) {
      if ((flags & 1) != 0) {
        buf.graphics.setColor(Color.black);
      } else {
        buf.graphics.setColor(disabledTextColor);
      }
    } else {
      // Only subType 6 keeps the caller's color; the other subtypes set black or gray.
      buf.graphics.setColor(oldColor);
    }
    // Text is centred in the box but never starts left of imgX: in the example above the centred x
    // of 30 moves to 40.
    x = left + (((right - left - width2)) / 2);
    if (x < imgX) {
      x = imgX;
    }
    y = top + (((bottom - top - height2)) / 2);
    if (mode == 6) {
      drawStringAt(buf, m.style, (((right + left - width2)) / 2) +
          offs, imgY + offs, txt, false);
    } else {
      if ((flags & 1) != 0) {
        buf.graphics.setColor(Color.black);
      } else {
        buf.graphics.setColor(disabledTextColor);
      }
      drawStringAt(buf, m.style, x, y, txt, false);
    }
    // Focus outline (bit 4) for subTypes 0 and 3: around the text when there is an image,
    // otherwise inset 4 pixels inside the box.
    if (mode == 0) {
      if ((flags & 4) != 0) {
        if (img > 0) {
          drawOutline(buf.graphics, imgX - 3, top + 4, (imgX + width2 + 3) -
              (imgX - 3),
              bottom - 4 - (top + 4), 0);
        } else {
          drawOutline(buf.graphics, left + 4, top + 4, (right - 4) -
              (left + 4),
              bottom - 4 - (top + 4),
              0);
        }
      }
    } else if (mode == 3) {
      if ((flags & 4) != 0) {
        if (img > 0) {
          drawOutline(buf.graphics, imgX - 3, top + 4, (imgX + width2 + 3) -
              (imgX - 3),
              bottom - 4 - (top + 4), 0);
        } else {
          drawOutline(buf.graphics, left + 4, top + 4, (right - 4) -
              (left + 4),
              bottom - 4 - (top + 4),
              0);
        }
      }
    }
    if (m.layer == targetLayer) {
      result = new Rectangle(left, top, width, height);
    }
    return result;
  }

  /**
   * Raised 3D frame: face fill, highlight on top and left, dark shadow on the outer bottom and
   * right edges, and shadow one pixel inside them.
   */
  Rectangle drawFrame(DrawCommand m) {
    Rectangle result = null;
    OffscreenBuffer buf = layers[m.layer];
    int left = m.left;
    int top = m.top;
    int right = m.right;
    int bottom = m.bottom;
    int width = right - left;
    int height = bottom - top;
    buf.graphics.setColor(faceColor);
    fillRectMirrored((Graphics) buf.graphics, left, top, width, height);
    buf.graphics.setColor(highlightColor);
    drawLineSegment(buf.graphics, left, top, left + width, top, 1);
    drawLineSegment(buf.graphics, left, top, left, top + height,
        1);
    buf.graphics.setColor(darkShadowColor);
    drawLineSegment(buf.graphics, left, top + height - 1, (left + width),
        top + height - 1,
        1);
    drawLineSegment(buf.graphics, left + width - 1, top, (left + width) - 1,
        (top + height),
        1);
    buf.graphics.setColor(shadowColor);
    drawLineSegment(buf.graphics, left + 1, (top + height) - 2, (left + width) - 1,
        (top + height) - 2,
        1);
    drawLineSegment(buf.graphics, (left + width) - 2, top + 1, (left + width) - 2,
        (top + height) - 1,
        1);
    if (m.layer == targetLayer) {
      result = new Rectangle(left, top, width, height);
    }
    return result;
  }

  /**
   * Sunken border with no fill: shadow outside and dark shadow inside on top and left, highlight
   * outside and face inside on bottom and right.
   */
  Rectangle drawInsetBorder(DrawCommand m) {
    Rectangle result = null;
    OffscreenBuffer buf = layers[m.layer];
    int left = m.left;
    int top = m.top;
    int width = m.right - m.left;
    int height = m.bottom - m.top;
    buf.graphics.setColor(shadowColor);
    drawLineSegment(buf.graphics, left, top, left + width, top, 1);
    drawLineSegment(buf.graphics, left, top, left, top + height,
        1);
    buf.graphics.setColor(highlightColor);
    drawLineSegment(buf.graphics, left + 1, top + height - 1, (left + width),
        top + height - 1,
        1);
    drawLineSegment(buf.graphics, left + width - 1, top + 1, (left + width) - 1,
        (top + height),
        1);
    buf.graphics.setColor(darkShadowColor);
    drawLineSegment(buf.graphics, left + 1, top + 1, (left + width) - 1,
        top + 1,
        1);
    drawLineSegment(buf.graphics, left + 1, top + 1, left + 1,
        (top + height) - 1,
        1);
    buf.graphics.setColor(faceColor);
    drawLineSegment(buf.graphics, left + 2, (top + height) - 2, (left + width) - 1,
        (top + height) - 2,
        1);
    drawLineSegment(buf.graphics, (left + width) - 2, top + 2, (left + width) - 2,
        (top + height) - 1,
        1);
    if (m.layer == targetLayer) {
      result = new Rectangle(left, top, width, height);
    }
    return result;
  }

  /**
   * Draws only axis-aligned lines: equal points fill one pixel, equal x or equal y go to the line
   * helpers, and diagonal segments draw nothing. style 0 is dotted and other values solid.
   */
  void drawLineSegment(Graphics2D g, int x1, int y1, int x2, int y2,
      int style) {
    if (x1 == x2 && y1 == y2) {
      fillRectMirrored((Graphics) g, x1, y1, 1, 1);
    } else if (x1 == x2) {
      drawVerticalLine(g, x1, y1, y2, style);
    } else if (y1 == y2) {
      drawHorizontalLine(g, x1, y1, x2, style);
    }
  }

  /**
   * Fills pixels from min(y1, y2) up to but not including max(y1, y2), every pixel when solid and
   * every second when dotted. When mirroring, column x becomes 1023 - (x + 1), so x 0 maps to
   * 1022.
   */
  void drawVerticalLine(Graphics2D g, int x, int y1, int y2, int style) {
    int t;
    boolean flag = false;
    if (!flipped && mirrored) {
      x = 1023 - (x + 1);
      flipped = true;
      flag = true;
    }
    boolean up = false;
    if (y1 > y2) {
      t = y1;
      y1 = y2;
      y2 = t;
      up = true;
    }
    int n = 1;
    if (style == 0) {
      n = 2;
    }
    for (int y = y1; y < y2; y += n) {
      g.fillRect(x, y, 1, 1);
    }
    if (flag) {
      flipped = false;
    }
  }

  /**
   * Same as drawVerticalLine along x, but mirroring reflects and swaps both ends: 10 to 20 becomes
   * 1003 to 1013, filled over [1003, 1013).
   */
  void drawHorizontalLine(Graphics2D g, int x1, int y, int x2, int style) {
    int t;
    boolean flag = false;
    if (!flipped && mirrored) {
      t = 1023 - x1;
      x1 = 1023 - x2;
      x2 = t;
      flipped = true;
      flag = true;
    }
    boolean up = false;
    if (x1 > x2) {
      t = x1;
      x1 = x2;
      x2 = t;
      up = true;
    }
    int n = 1;
    if (style == 0) {
      n = 2;
    }
    for (int x = x1; x < x2; x += n) {
      g.fillRect(x, y, 1, 1);
    }
    if (flag) {
      flipped = false;
    }
  }

  /**
   * Draws a combo box for subType 1 (others draw nothing): sunken field, label clipped short of a
   * 17-pixel drop-down button at the right, and a down arrow. Flags: bit 1 enabled, bit 2
   * highlight text, bit 4 focused, bit 0x10 button pressed. m's bounds, subType and length are
   * overwritten while the button and arrow are drawn.
   */
  Rectangle drawButton(DrawCommand m) {
    Rectangle result = null;
    OffscreenBuffer buf = layers[m.layer];
    int left = m.left;
    int top = m.top;
    int right = m.right;
    int bottom = m.bottom;
    int width = right - left;
    int height = bottom - top;
    font.setBounds(buf.bounds.width, buf.bounds.height);
    String txt = "";
    try {
      txt = new String(m.data, 0, m.data.length, "ISO-8859-1");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    int width2 = font.measureWidthInMode(txt, m.style, false);
    int height2 = font.getCellHeight(m.style);
    int flags = m.flags;
    if (m.subType == 1) {
      drawInsetBorder(m);
      Color bkgrndColor = new Color(49, 106, 197);
      // Focused fills the field with selection blue, stopping at the button; otherwise the whole
      // inner field gets the highlight color when enabled or the face color when disabled.
      if ((flags & 4) != 0) {
        buf.graphics.setColor(bkgrndColor);
        fillRectMirrored((Graphics) buf.graphics, left + 3, top + 3, (right - 3) -
            17 -
            (left + 3), bottom - 3 - (top + 3));
      } else {
        if ((flags & 1) == 0) {
          buf.graphics.setColor(faceColor);
        } else {
          buf.graphics.setColor(highlightColor);
        }
        fillRectMirrored((Graphics) buf.graphics, left + 2, top + 2, (right - 2) -
            (left + 2),
            (bottom - 2) - (top + 2));
      }
      if ((flags & 2) != 0) {
        buf.graphics.setColor(highlightColor);
      } else {
        buf.graphics.setColor(blackColor);
      }
      Shape oldClip = buf.graphics.getClip();
      int textX = left + 6;
      int textY = top + 3;
      // The clip leaves 6 pixels of padding on each side plus the button: a 120-wide box clips
      // text to 120 - 12 - 17 = 91 pixels.
      setClipArea((Graphics) buf.graphics, textX, textY, (right - left) -
          12 -
          17,
          bottom - top);
      drawStringAt(buf, m.style, textX, textY, txt, false);
      buf.graphics.setClip(oldClip);
      if ((flags & 4) != 0) {
        buf.graphics.setColor(Color.yellow);
        Stroke oldStroke = buf.graphics.getStroke();
        buf.graphics.setStroke(dashedStroke);
        drawOutline(buf.graphics, left + 3, top + 3, (right - 3) - 17 -
            (left + 3),
            bottom - 3 - (top + 3),
            1);
        buf.graphics.setStroke(oldStroke);
      }
      if ((flags & 0x10) != 0) {
        drawSunkenBorder(buf.graphics, right - 17 - 2, top + 2, right - 2,
            bottom - 2);
      } else {
        m.left = right - 17 - 2;
        m.top = top + 2;
        m.right = right - 2;
        m.bottom = bottom - 2;
        drawFrame(m);
      }
      // A disabled arrow is drawn twice, a highlight copy one pixel right and down of a gray one,
      // for an etched look; an enabled arrow is drawn once in black.
      if ((m.flags & 1) != 0) {
        buf.graphics.setColor(Color.black);
      } else {
        buf.graphics.setColor(highlightColor);
        m.subType = 2;
        m.length = 4;
        m.left = right - 10;
        m.top = (top + bottom) / 2 + 2;
        drawArrow(m);
        buf.graphics.setColor(disabledTextColor);
      }
      m.subType = 2;
      m.length = 4;
      m.left = right - 11;
      m.top = (top + bottom) / 2 + 1;
      drawArrow(m);
      if (m.layer == targetLayer) {
        result = new Rectangle(left, top, width, height);
      }
    }
    return result;
  }

  /**
   * Moves the component to the new origin plus the current offset and stores the new origin as
   * dirtyRect's position.
   */
  void setOrigin(int x, int y) {
    dirtyRect.setLocation(x, y);
    origin.x = x;
    origin.y = y;
    setLocation(origin.x + offset.x, origin.y + offset.y);
  }

  @Override
  public void dispose() {
  }

  /**
   * Valid only while layer 0 exists and the component is visible.
   */
  @Override
  public boolean isValid() {
    if (ready && isVisible()) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Layer 0 must exist; its current image is returned, including the new one made by a resize.
   */
  @Override
  public Image getImage3() {
    return layers[0].image;
  }

  /**
   * Replaces bounds with a new object, so rectangles obtained earlier from bounds are not changed.
   */
  @Override
  public synchronized void setViewBounds(int a, int b, int c, int d) {
    bounds = new Rectangle(a, b, c, d);
  }

  /**
   * This and the region, offset and lookup-table overrides below have empty bodies, so calling
   * them changes nothing on this canvas.
   */
  @Override
  public synchronized void notifyBounds(int a, int b, int c, int d) {
  }

  @Override
  public synchronized void clearImage() {
  }

  @Override
  public synchronized void readRegion(int a, int b, int c, int d, int e[]) {
  }

  @Override
  public synchronized void writeRegion(int a, int b, int c, int d, int e[]) {
  }

  public synchronized void updateRegion(int a, int b, int c, int d) {
  }

  @Override
  public void setOffsets(int a, int b, int c) {
  }

  @Override
  public void setLookupTable(char[] lut) {
  }

  @Override
  public void setBlockLookupTable(char[] lst) {
  }

  @Override
  public void switchLut(boolean a) {
  }

  /**
   * Stores a copy of r, so later changes to r do not move the view.
   */
  public synchronized void setClipRect(Rectangle r) {
    bounds = new Rectangle(r);
  }

  /**
   * Turns edit text from a command back into a String, rewriting the buffer in place. A trailing
   * zero byte is dropped; text starting with bytes FE FF is unescaped and read as UTF-16, anything
   * else as ISO-8859-1. Returns null for empty input.
   */
  static String decodeText(byte[] buffer, int offset, int len) {
    // UTF-16 text starts with a BOM; undo the zero-byte escaping applied by sendText
    if (len <= 0) {
      return null;
    }
    try {
      if (buffer[len - 1] == 0) {
        len--;
      }
      if (buffer[offset] == (byte) 0xfe && buffer[offset + 1] == (byte) 0xff) {
        // Reverses sendText's escaping: byte 2 becomes 0, and byte 0xF1 takes the next byte's
        // value while that next byte becomes 0. Example: 'A' was sent as 02 41 and decodes from 00
        // 41; U+4100 was sent as F1 41 and decodes from 41 00.
        for (int i = 0; i < len - 2; i++) {
          if (buffer[offset + 2 + i] == 2) {
            buffer[offset + 2 + i] = 0;
          } else if (buffer[offset + 2 + i] == -15) {
            buffer[offset + 2 + i] = buffer[offset + 2 + i + 1];
            buffer[offset + 2 + i + 1] = 0;
          }
        }
        return new String(buffer, offset, len, "UTF-16");
      }
      return new String(buffer, offset, len, "ISO-8859-1");
    } catch (UnsupportedEncodingException e) {
    }
    return null;
  }

  public void showFrame() {
    JFrame f = new JFrame("");
    f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
  }

  /**
   * Sends edited text to the session with len passed through. Text holding wide chars goes as
   * UTF-16 with its byte-order mark, cut to 20 bytes (the mark plus nine chars), zero bytes
   * escaped and the bytes after the mark handed to encodeText; other text goes as ISO-8859-1 at
   * full length. An encoding failure sends nothing.
   */
  void sendText(String str, int len) {
    JFrame f = null;
    byte[] bytes = null;
    int i;
    int n = 0;
    try {
      BitmapFont localFont = font;
      if (BitmapFont.containsWideChar(str)) {
        bytes = str.getBytes("UTF-16");
        i = bytes.length;
        if (i > 20) {
          i = 20;
        }
        // escape zero bytes so the text survives the transport
        for (int k = 0; k < i; k += 2) {
          // Each pair is a big-endian char: a zero high byte becomes 2, and a zero low byte turns
          // the pair into F1 followed by the high byte; decodeText reverses both.
          if (bytes[k] == 0) {
            bytes[k] = 2;
          } else {
            if (bytes[k + 1] == 0) {
              bytes[k + 1] = bytes[k];
              bytes[k] = (byte) 0xf1;
            }
          }
        }
        MainApp.getInstance().protocolDispatcher.session.encodeText(bytes, 2,
            i - 2);
      } else {
        bytes = str.getBytes("ISO-8859-1");
        i = bytes.length;
      }
    } catch (UnsupportedEncodingException e) {
      return;
    }
    MainApp.getInstance().protocolDispatcher.session.sendText(true, len, bytes, i);
  }

  /**
   * Set once beginTextEdit has shown the popup.
   */
  boolean editing = false;

  JDialog editDialog = null;

  JTextField editField = null;

  ByteLimitedDocument editDocument;

  /**
   * subType of the command that opened the edit.
   */
  int editType;

  /**
   * Raw bytes of the edit command, copied before decodeText rewrites the command's data in place.
   */
  byte[] editBytes;

  /**
   * Shows an undecorated popup text field over the command's box in screen coordinates, preloaded
   * with the decoded text fully selected and limited to m.style bytes, and disables input on the
   * screen view while it is open. The dialog, field and listeners are built on the first call and
   * reused afterwards.
   */
  void beginTextEdit(DrawCommand m) {
    int width = m.right - m.left;
    int height = (m.bottom - m.top + 1);
    Point p = ViewerWindow.getInstance().canvasPanel.getLocationOnScreen();
    // Screen position is the box position plus this view's bounds origin plus the canvas panel's
    // position on screen.
    int x = m.left + bounds.x + p.x;
    int y = m.top + bounds.y + p.y;
    editType = m.subType;
    int len = m.style;
    editBytes = new byte[m.data.length];
    System.arraycopy(m.data, 0, editBytes, 0, m.data.length);
    String txt = decodeText(m.data, 0, m.data.length);
    if (txt == null) {
      txt = (new StringBuffer()).toString();
    }
    if (editDialog == null) {
      editDialog = new PopupDialog(this, ViewerWindow.getInstance().getActiveFrame(), false);
      editDialog.setUndecorated(true);
      editField = new JTextField();
      editDocument = new ByteLimitedDocument(len);
      editField.setDocument(editDocument);
      editField.setSelectionColor(new Color(49, 106, 197));
      editField.setSelectedTextColor(Color.white);
      editDialog.getContentPane().add(editField);
      EditorMouseListener mouseListener = new EditorMouseListener(this);
      ScreenPanel.getInstance().screenView.addEditListener(mouseListener);
      editField.addKeyListener(new EditorKeyListener(this));
    }
    // Reapplied on every call because the document was built with the limit of the first edit
    // only.
    editDocument.setMaxBytes(len);
    editField.setText(txt);
    editField.setSelectionStart(0);
    editField.setSelectionEnd(txt.length());
    ScreenPanel.getInstance().screenView.setInputEnabled(false);
    editDialog.setBounds(x, y, width, height);
    editDialog.setVisible(true);
    editDialog.requestFocus();
    editField.requestFocus();
    editing = true;
  }
}
