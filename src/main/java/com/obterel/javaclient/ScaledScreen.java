/*
 * Keeps an unscaled back image and a scaled, color-corrected front image, and chooses which one
 * paint draws. ViewportScaler supplies the scale (1000 = unscaled) and the pixel index maps. When
 * the scale is not 1000, or the color tables alter pixels on a dirty frame, needsUpdate is true
 * and the back image is shrunk into the front one, either whole by scaleInto or one rectangle at a
 * time by scaleRegion's box average. Color correction maps each channel through a 256-entry table
 * built from a curve plus red, green and blue offsets. init must run before any refresh or paint,
 * and setComponent before the repaint helpers.
 */
package com.obterel.javaclient;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ScaledScreen implements ColorOffsets {
    private static final int COLOR_TABLE_SIZE = 256;

    /**
     * Scaled and color-mapped output; paint draws it whenever needsUpdate holds.
     */
    private BufferedImage frontImage;
    /**
     * Unscaled source frame in model coordinates; setImage may swap in a caller's image, and flip
     * undoes that.
     */
    private BufferedImage backImage;
    /**
     * The buffer init allocated for backImage, kept so flip and resetImages still reach it after
     * setImage swaps backImage.
     */
    private BufferedImage savedImage;
    /**
     * True when any table entry differs from identity; together with dirty it gates every
     * applyColorTable call.
     */
    private boolean adjusted = false;

    private int redOffset;
    private int greenOffset;
    private int blueOffset;
    private int[] redLut;
    private int[] greenLut;
    private int[] blueLut;
    /**
     * Last curve given to onLutChanged, kept so setAdjustments can rebuild the tables with new
     * offsets.
     */
    private char[] curve;

    VideoPanel component;

    /**
     * Aliases of the viewport's index maps; the viewport replaces a map when it grows, so
     * scaleRegion takes them again before use.
     */
    int[] srcX;
    int[] dstX;
    int[] srcY;
    int[] dstY;

    /**
     * Set by the constructor and flip, replaced by setImage's reProcess argument; color tables are
     * applied only while it is true.
     */
    private boolean dirty;
    /**
     * Scale last recorded by scaleChanged, starting at 1000 from init.
     */
    int lastScaleX;
    int lastScaleY;

    ViewportScaler viewport;
    ClientSettings settings;

    Rectangle dirtyRect = new Rectangle();
    /**
     * Column window copied from srcX for one scaleRegion call, grown to nw + 2 entries when too
     * short.
     */
    int[] rowBuffer = new int[32];
    /**
     * Whether the previous paint needed an update, so paint rescales fully only on the first frame
     * that does.
     */
    private boolean wasDrawn = false;
    boolean pending = false;
    long timestamp;

    public ScaledScreen() {
        dirty = true;

        redOffset = 0;
        greenOffset = 0;
        blueOffset = 0;
        redLut = new int[COLOR_TABLE_SIZE];
        greenLut = new int[COLOR_TABLE_SIZE];
        blueLut = new int[COLOR_TABLE_SIZE];

        // Tables start as identity and adjusted false, so no color mapping happens until
        // rebuildTables runs.
        int i = 0;
        while (i < COLOR_TABLE_SIZE) {
            redLut[i] = greenLut[i] = blueLut[i] = i;
            i++;
        }
        curve = new char[COLOR_TABLE_SIZE];

        adjusted = false;
        backImage = null;
        frontImage = null;
    }

    public void init(ViewportScaler vp, ClientSettings settings) {
        viewport = vp;
        this.settings = settings;

        // Fixed 1920x1210 buffers; scaleRegion clamps its bottom row to 1200 to stay inside them.
        frontImage = new BufferedImage(1920, 1210,BufferedImage.TYPE_INT_RGB);
        backImage = new BufferedImage(1920, 1210,BufferedImage.TYPE_INT_RGB);
        savedImage = backImage;

        // Offsets are read before the curve is applied because rebuildTables combines both;
        // viewport is already set because rebuildTables ends in refreshArea, which queries it.
        redOffset = this.settings.getRedGain();
        greenOffset = this.settings.getGreenGain();
        blueOffset = this.settings.getBlueGain();

        // Only the control points at getCurveIndex are loaded into slot 0 of the builder, and the
        // curve built from them feeds the lookup tables.
        int[][][] palette = this.settings.copyPoints();
        unnamed.CurveTable builder = new unnamed.CurveTable();
        builder.init();
        builder.controlPoints[0] = palette[this.settings.getCurveIndex()];
        builder.buildCurve(0);
        onLutChanged(builder.getCurveTable(0));

        SystemUtils.clearImage(frontImage);

        srcX = viewport.xToSource;
        srcY = viewport.yToSource;
        dstX = viewport.xToDest;
        dstY = viewport.yToDest;
        lastScaleX = 1000;
        lastScaleY = 1000;
    }

    public void flip() {
        // Restores the buffer from init, clears both images and forces dirty so the next refresh
        // reapplies the color tables.
        backImage = savedImage;
        SystemUtils.clearImage(frontImage);
        SystemUtils.clearImage(backImage);
        dirty = true;
    }

    public void setComponent(VideoPanel component) {
        this.component = component;
    }

    public BufferedImage getBackImage() {
        return backImage;
    }

    public void setImage(BufferedImage image, boolean reProcess) {
        // reProcess decides whether color tables apply to this frame; the front image is rebuilt
        // at once from the new back image either way.
        dirty = reProcess;
        backImage = image;
        scaleInto(backImage, frontImage);
    }

    public boolean needsUpdate() {
        // Scaling is needed whenever either axis is not 1000, color mapping only when the frame is
        // dirty and the tables are not identity; when false, paint shows backImage directly.
        if (viewport.getScaleX() != 1000 || viewport.getScaleY() != 1000 || dirty && adjusted) {
            return true;
        }
        return false;
    }

    public boolean scaleChanged() {
        // Records the new scale as a side effect, so a second call with no change in between
        // returns false.
        if (viewport.getScaleX() != lastScaleX || viewport.getScaleY() != lastScaleY) {
            lastScaleX = viewport.getScaleX();
            lastScaleY = viewport.getScaleY();
            return true;
        }
        return false;
    }

    private synchronized void scaleInto(BufferedImage i1, BufferedImage i2) {
        // Stretches the model-size area of i1 onto the view-size area of i2 with bilinear
        // filtering.
        Graphics g = i2.createGraphics();
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        int ms_x = viewport.getModelSize().width;
        int ms_y = viewport.getModelSize().height;
        if (ms_x == 0) {
            ms_x = viewport.getModelSize().width;
        }
        if (ms_y == 0) {
            ms_y = viewport.getModelSize().height;
        }
        g.drawImage(i1, 0, 0, viewport.getViewSize().width, viewport.getViewSize().height, 0, 0, ms_x, ms_y, null);
        g.dispose();
        // The color pass covers the scaled model area from the origin; a 1024-wide model at scale
        // 750 gives 768 columns.
        if (dirty && adjusted) {
            int px = 0;
            int py = 0;
            applyColorTable(i2, px, py, (viewport.getModelSize().width * viewport.getScaleX()) / 1000, (viewport.getModelSize().height * viewport.getScaleY()) / 1000);
        }
    }

    /**
     * Scales the source rectangle (px, py, rw, rh) into i2 and returns the touched destination
     * area. It reuses the shared dirtyRect, so callers must read the result before the next call.
     * Indexes dstX/dstY at px + rw and py + rh, so these must stay inside the model size.
     */
    private final Rectangle scaleRegion(BufferedImage i1, BufferedImage i2, int px, int py, int rw, int rh) {
        srcX = viewport.xToSource;
        srcY = viewport.yToSource;
        dstX = viewport.xToDest;
        dstY = viewport.yToDest;
        int ex = px + rw;
        int ey = py + rh;
        int npx = dstX[px];
        int nex = dstX[ex];
        int npy = dstY[py];
        int ney = dstY[ey];
        // When all four corners map to themselves the region is unscaled, so pixels are copied 1:1
        // instead of averaged.
        boolean straight = (npx == px) && (nex == ex) && (npy == py) && (ney == ey);
        if (straight) {
            i2.createGraphics().drawImage(i1, npx, npy, nex + 1, ney + 1, npx, npy, nex + 1, ney + 1, null);
        } else {
            int[] destBuf = ((DataBufferInt) i2.getRaster().getDataBuffer()).getData();
            int[] srcBuf = ((DataBufferInt) i1.getRaster().getDataBuffer()).getData();
            int dstW = i2.getWidth();
            int srcW = i1.getWidth();
            // Caps the bottom destination row at 1200, inside the 1210-row buffers.
            if (ney > 1200) {
                ney = 1200;
            }
            int offset = ney * dstW;
            int nh = ney - npy;
            int nw = nex - npx;
            if (rowBuffer.length < nw + 2) {
                rowBuffer = new int[nw + 2];
            }
            // rowBuffer[k] and rowBuffer[k + 1] bound the source columns of destination column npx
            // + k; nw + 2 entries cover k = nw.
            System.arraycopy(srcX, npx, rowBuffer, 0, nw + 2);
            // Rows are filled bottom-up: yWin2 starts one past the last row, so destination row y
            // averages source rows srcY[y] to srcY[y + 1] - 1, reusing each row's start as the
            // next one's end.
            int yWin2 = srcY[ney + 1];
            int c = nh;
            while (true) {
                if (c < 0) {
                    break;
                }
                int yWin1 = srcY[c + npy];
                int yWin3 = yWin2;
                yWin2 = yWin1;
                int k = nw;
                while (true) {
                    if (k < 0) {
                        break;
                    }
                    // At scale 500, where srcX[i] = 2i, destination column 3 averages source
                    // columns 6 and 7, and with rows likewise four pixels.
                    destBuf[offset + k + npx] = averageBlock(rowBuffer[k], rowBuffer[k + 1], yWin2, yWin3, srcBuf, srcW);
                    k--;
                }
                offset -= dstW;
                c--;
            }
        }
        if (dirty && adjusted) {
            applyColorTable(i2, npx, npy, (nex - npx) + 1, (ney - npy) + 1);
        }
        // The end corner is inclusive, hence the + 1 on width and height.
        dirtyRect.setBounds(npx, npy, (nex - npx) + 1, (ney - npy) + 1);
        return dirtyRect;
    }

    /**
     * Maps each pixel in place through the three tables, dropping any alpha byte; 0x102030 becomes
     * redLut[0x10], greenLut[0x20] and blueLut[0x30] packed back.
     */
    private void applyColorTable(BufferedImage im, int px, int py, int w, int h) {
        int[] srcBuf = ((DataBufferInt) im.getRaster().getDataBuffer()).getData();
        int srcW = im.getWidth();
        int[] destBuf = srcBuf;
        for (int row = 0; row < h; row++) {
            int offset = px + (py + row) * srcW;
            // rows that would run past the end of the buffer are skipped
            if (offset + w <= destBuf.length) {
                for (int q = 0; q < w; q++) {
                    int val = srcBuf[q + offset];
                    destBuf[offset + q] = (redLut[(val >> 16) & 255] << 16) | (greenLut[(val >> 8) & 255] << 8) | (blueLut[val & 255]);
                }
            }
        }
    }

    // Averages the source pixels of a block into one opaque RGB value.
    private final int averageBlock(int x, int y1, int py, int my, int[] srcBuf, int stride) {
        // The block spans columns x to y1 - 1 and rows py to my - 1; rowOffset jumps from the end
        // of one block row to the start of the next.
        int w = y1 - x;
        int pos = (py * stride) + x;
        int rowOffset = stride - w;
        int n = my - py;
        int pixel = 0;
        int sumR = 0;
        int sumG = 0;
        int sumB = 0;
        int qq = 0;
        while (n > 0) {
            int m = w;
            while (true) {
                if (m <= 0) {
                    break;
                }
                pixel = srcBuf[pos];
                sumR += (pixel >> 16) & 255;
                sumG += (pixel >> 8) & 255;
                sumB += pixel & 255;
                pos++;
                qq++;
                m--;
            }
            pos += rowOffset;
            n--;
        }
        // An empty block yields 0.
        if (qq == 0) {
            return 0;
        }
        // Counts of 2 and 4 use shifts, other counts divide, and a count of 1 keeps the sum.
        if (1 != qq) {
            if (2 == qq) {
                sumR >>= 1;
                sumG >>= 1;
                sumB >>= 1;
            } else if (4 == qq) {
                sumR >>= 2;
                sumG >>= 2;
                sumB >>= 2;
            } else {
                sumR /= qq;
                sumG /= qq;
                sumB /= qq;
            }
        }
        int pixel2 = sumR << 16;
        // -16777216 is 0xFF000000, the alpha byte.
        return (-16777216) | sumB | pixel2 | (sumG << 8);
    }

    public int refreshRect(Rectangle r, boolean flip) {
        return refreshArea(r.x, r.y, r.width, r.height, flip);
    }

    public int refreshArea(int x, int y, int w, int h, boolean flip) {
        Rectangle rect = null;
        int ret = 0;
        // Heights over 256 rescale the whole frame; smaller non-empty areas go through
        // scaleRegion.
        if (needsUpdate()) {
            if (h > 256) {
                scaleInto(backImage, frontImage);
            } else if (w >= 1 && h >= 1) {
                rect = scaleRegion(backImage, frontImage, x, y, w, h);
            }
        }
        // Repaint follows only with flip: the whole component for a zero-width or tall area, else
        // the scaled rectangle or, when nothing was scaled, the given area; the return value is 0.
        if (component != null) {
            if ((w == 0 && flip) || h > 256) {
                component.repaint();
            } else if (flip) {
                if (rect == null) {
                    component.repaint(x, y, w, h);
                } else {
                    component.repaint(rect.x, rect.y, rect.width, rect.height);
                }
            }
        }
        return ret;
    }

    public void refreshIfNeeded() {
        if (needsUpdate()) {
            scaleInto(backImage, frontImage);
        }
    }

    public synchronized void paint(Graphics g) {
        BufferedImage drawImage;
        BufferedImage drawImage2 = backImage;
        boolean nu = needsUpdate();
        Shape oldClip = g.getClip();
        boolean clipSet = false;
        // A full rescale runs on the first paint needing an update or after a scale change;
        // otherwise frontImage is drawn as refreshArea left it. When the first test holds, ||
        // skips scaleChanged, so its record is updated only on a later paint.
        if ((nu && !wasDrawn) || scaleChanged()) {
            scaleInto(backImage, frontImage);
            drawImage = frontImage;
            // The clip limits drawing to the view area and is restored afterwards.
            g.setClip(0, 0, viewport.getViewSize().width, viewport.getViewSize().height);
            clipSet = true;
        } else if (nu) {
            drawImage = frontImage;
        } else {
            drawImage = drawImage2;
        }
        wasDrawn = nu;
        // Source and destination rectangles are equal, so this copies the view-size area 1:1.
        g.drawImage(drawImage, 0, 0, viewport.getViewSize().width, viewport.getViewSize().height, 0, 0, viewport.getViewSize().width, viewport.getViewSize().height, null);
        if (clipSet) {
            g.setClip(oldClip);
        }
    }

    /**
     * These repaint helpers call component directly, so setComponent must have run first.
     */
    public void repaintRegion(int x, int y, int w, int h) {
        component.repaint(x, y, w, h);
    }

    public void repaintRect(Rectangle r) {
        component.repaint(r);
    }

    public void repaintAll() {
        component.repaint();
    }

    /**
     * Clears savedImage rather than backImage, so an image installed by setImage is left as it is.
     */
    public void resetImages() {
        SystemUtils.clearImage(frontImage);
        SystemUtils.clearImage(savedImage);
        repaintAll();
    }

    @Override
    public void onChange() {
    }

    @Override
    public void onLutChanged(char[] curve) {
        // curve needs at least 256 entries; its values are copied so the tables no longer depend
        // on the caller's array.
        System.arraycopy(curve, 0, this.curve, 0, this.curve.length);
        rebuildTables(redOffset, greenOffset, blueOffset, this.curve);
    }

    @Override
    public void onScaledLutChanged(char[] curve) {
    }

    @Override
    public void onModeChanged(boolean invert) {
    }

    @Override
    public void onPointsChanged(int[][] palette) {
    }

    @Override
    public int[][] getPoints() {
        return (int[][]) null;
    }

    /**
     * New offsets are combined with the stored curve and clamped by rebuildTables.
     */
    public void setAdjustments(int red, int green, int blue) {
        redOffset = red;
        greenOffset = green;
        blueOffset = blue;
        rebuildTables(redOffset, greenOffset, blueOffset, this.curve);
    }

    private void rebuildTables(int red, int green, int blue, char[] curve) {
        int redOffset2 = red;
        int greenOffset2 = green;
        int blueOffset2 = blue;
        adjusted = false;
        // Each entry is the curve value's low byte plus the channel offset, clamped to 0..255;
        // curve[250] = 250 with red offset 10 gives 260, stored as 255, which also sets adjusted.
        for (int i = 0; i < 256; i++) {
            redLut[i] = 255 & curve[i];
            greenLut[i] = 255 & curve[i];
            blueLut[i] = 255 & curve[i];
            redLut[i] = redLut[i] + redOffset2;
            if (redLut[i] > 255) {
                redLut[i] = 255;
            }
            if (redLut[i] < 0) {
                redLut[i] = 0;
            }
            greenLut[i] = greenLut[i] + greenOffset2;
            if (greenLut[i] > 255) {
                greenLut[i] = 255;
            }
            if (greenLut[i] < 0) {
                greenLut[i] = 0;
            }
            blueLut[i] = blueLut[i] + blueOffset2;
            if (blueLut[i] > 255) {
                blueLut[i] = 255;
            }
            if (blueLut[i] < 0) {
                blueLut[i] = 0;
            }
            if (!adjusted && (redLut[i] != i || greenLut[i] != i || blueLut[i] != i)) {
                adjusted = true;
            }
        }
        // Height 1200 exceeds 256, so this forces a full rescale when needsUpdate holds and a full
        // repaint once a component is set.
        refreshArea(0, 0, 1920, 1200, true);
    }
}
