/*
 * Keeps a 1600 by 1200 RGB base image and three 256-entry channel lookup tables built from a
 * transfer curve plus red, green and blue shifts. When the tables differ from identity, lockImage
 * hands out a second adjusted image for drawing, and copyRegion maps regions of it through the
 * tables into the base image; otherwise drawing goes straight to the base. setSource must run
 * first, because the constructor leaves baseImage null. A busy flag together with ByteUtil.lock
 * and unlock on a shared lock object brackets lockImage/unlock and each rebuild of the tables.
 */
package alvodor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class PaletteImageRenderer
    implements ColorAdjustable
{
    private BufferedImage baseImage;
    private BufferedImage adjustedImage;

    /**
     * Cleared by applyAdjustments after the tables are rebuilt, and set again by copyRegion, which
     * returns its prior value.
     */
    private boolean updatePending;

    private int[] rgb_r;
    private int[] rgb_g;
    private int[] rgb_b;

    private boolean adjusted = false;
    /**
     * Hold the red, green and blue shifts that are reapplied whenever the transfer curve changes.
     */
    private int h, s, b;
    /**
     * Transfer curve copied in by onLutChanged; all zeros until that is called.
     */
    private char[] lut;

    /**
     * Row stride used by copyRegion; it matches the 1600-wide images created in setSource and
     * reset.
     */
    private int width;
    private int height;

    private Object lock = new Object();
    AppSettings source;
    boolean busy = false;

    public PaletteImageRenderer()
    {
        b = s = h = 0;
        rgb_r = new int[256];
        rgb_g = new int[256];
        rgb_b = new int[256];
        for (int i = 0; i < 256; i ++)
            rgb_b[i] = rgb_g[i] = rgb_r[i] = i;

        lut = new char[256];

        adjusted = false;

        updatePending = true;
        width = 1600;
        height = 1200;

        adjustedImage = null;
        baseImage = null;

    }

    /**
     * Loads the three gains and the curve chosen by getCurveIndex from the settings, turns those
     * points into a lookup table through a CurvePanel, rebuilds the tables, then blanks the new
     * base image to black.
     */
    public void setSource(AppSettings source)
    {
        this.source = source;
        baseImage = new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB);
        h = this.source.getRedGain();
        s = this.source.getGreenGain();
        b = this.source.getBlueGain();

        int[][][] points = this.source.getPoints();

        CurvePanel curvePanel = new CurvePanel();
        curvePanel.setPoints(0, points[this.source.getCurveIndex()]);
        curvePanel.setChannel(0xff);
        curvePanel.setCurveSize(256, 256);
        onLutChanged(curvePanel.getCurve().getLut(0));

        clearImage(baseImage);
    }

    private void clearImage(BufferedImage image)
    {
        Graphics2D g2 = image.createGraphics();
        g2.setColor(Color.BLACK);
        g2.fillRect(0, 0, image.getWidth(), image.getHeight());
        g2.dispose();
    }

    /**
     * Drops the adjusted image, so the next lockImage or copyRegion rebuilds it from the fresh
     * black base; busy is cleared without calling unlock.
     */
    public void reset()
    {
        adjustedImage = null;
        baseImage = null;

        //  create a new image
        baseImage = new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB);
        clearImage(baseImage);

        busy = false;
    }

    BufferedImage getBaseImage()
    {
        return baseImage;
    }

    void unlock()
    {
        busy = false;
        ByteUtil.unlock(lock);
    }

    BufferedImage lockImage()
    {
        // When busy is already set, ByteUtil.lock is called on the shared lock object before the
        // image is handed out.
        if (busy)
            ByteUtil.lock(lock);

        busy = true;
        if (adjusted)
        {
            // The adjusted image is created lazily as a copy of the base, so drawing starts from
            // the current picture.
            if (adjustedImage == null)
            {
                adjustedImage = new BufferedImage(baseImage.getWidth(), baseImage.getHeight(), BufferedImage.TYPE_INT_RGB);
                //  copy data
                copyImage(baseImage, adjustedImage);
            }
            return adjustedImage;
        }
        else
            return baseImage;
    }

    private void copyImage(BufferedImage src, BufferedImage dest)
    {
        Graphics g = dest.createGraphics();
        g.drawImage(src, 0, 0, null);
        g.dispose();
    }

    public boolean copyRegion(int left, int top, int width, int height)
    {
        if (adjusted)
        {
            if (adjustedImage == null)
            {
                //  first time -- allocate
                adjustedImage = new BufferedImage(baseImage.getWidth(), baseImage.getHeight(), BufferedImage.TYPE_INT_RGB);

                //  copy the base into it
                copyImage(baseImage, adjustedImage);
            }

            //  copy the region from the adjusted image into the base image through the lookup tables
            int[] adjustedBytes = ((java.awt.image.DataBufferInt) adjustedImage.getRaster().getDataBuffer()).getData();
            int[] baseBytes = ((java.awt.image.DataBufferInt) baseImage.getRaster().getDataBuffer()).getData();

            for (int row = 0; row < height; row ++)
            {
                // Rows use the 1600-pixel stride from the width field, not the width parameter; a
                // row whose span would run past the buffer is skipped entirely.
                int ptr = left + (top + row) * this.width;
                if (ptr + width <= baseBytes.length)
                {
                    for (int col = 0; col < width; col ++)
                    {
                        int val = adjustedBytes[col + ptr];
                        // Each 8-bit channel is looked up in its own table; with an identity curve
                        // and a red shift of 10, a red value of 250 becomes 255 after clamping.
                        baseBytes[ptr + col] = rgb_r[(val >> 16) & 0xff] << 16 | rgb_g[(val >> 8) & 0xff] << 8 | rgb_b[val & 0xff];
                    }
                }
            }
        }
        else
        {
            //  copy adjusted to base image and clear adjusted image
            if (adjustedImage != null)
                copyImage(adjustedImage, baseImage);
            adjustedImage = null;
        }

        // Returns false on the first call after the tables are rebuilt, and true on later calls.
        boolean res = updatePending;

        updatePending = true;
        return res;
    }

    public void onLutChanged(char[] lut)
    {
        // Copies exactly 256 entries, so the array passed in must have at least that many.
        System.arraycopy(lut, 0, this.lut, 0, this.lut.length);

        applyAdjustments(h, s, b, this.lut);
    }

    public void onScaledLutChanged(char[] lut)
    {
    }

    public void onModeChanged(boolean customCurve)
    {
    }

    public void onPointsChanged(int[][] points)
    {
    }

    public int[][] getPoints()
    {
        return null;
    }

    /**
     * Stores the shifts and rebuilds all three tables at once from the current curve.
     */
    public void setAdjustments(int redShift, int greenShift, int blueShift)
    {
        this.h = redShift;
        this.s = greenShift;
        this.b = blueShift;
        applyAdjustments(h, s, b, this.lut);
    }

    private void applyAdjustments(int h, int s, int b, char[] transfer)
    {
        if (busy)
            ByteUtil.lock(lock);

        busy = true;
        //  the three shifts
        int rShift = h;
        int gShift = s;
        int bShift = b;

        // Recomputed from scratch on every rebuild: it ends true only if some table entry differs
        // from its index.
        adjusted = false;

        for(int i = 0; i < 256; i++)
        {
            //  copy from trasnfer function to all channels
            rgb_r[i] = transfer[i];
            rgb_g[i] = transfer[i];
            rgb_b[i] = transfer[i];


            //  shift each channel by its own amount, clamped to 0..255
            rgb_r[i] += rShift;
            if (rgb_r[i] > 255)
                rgb_r[i] = 255;
            if (rgb_r[i] < 0)
                rgb_r[i] = 0;

            rgb_g[i] += gShift;
            if (rgb_g[i] > 255)
                rgb_g[i] = 255;
            if (rgb_g[i] < 0)
                rgb_g[i] = 0;

            rgb_b[i] += bShift;
            if(rgb_b[i] > 255)
                rgb_b[i] = 255;
            if(rgb_b[i] < 0)
                rgb_b[i] = 0;

            // An identity curve with all shifts 0 leaves adjusted false; any nonzero shift sets
            // it, since entry 0 or entry 255 then moves.
            if (rgb_r[i] != i || rgb_g[i] != i || rgb_b[i] != i)
                adjusted = true;
        }

        // Cleared so that the next copyRegion returns false.
        updatePending = false;

        busy = false;
        ByteUtil.unlock(lock);
    }

}
