/*
 * Converts packed pixel values into opaque 8-bit-per-channel ARGB ints through one shared lazily
 * created instance. A mask preset or setMasks records each channel's mask and derives its bit
 * count and shift. pixelToRgb then isolates each channel with its mask and shift, and toRgb widens
 * each value to 8 bits, clamps it and packs the result under a full alpha byte.
 */
package unnamed;

import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;

public class ColorModelMapper
{
    int redMask, greenMask, blueMask = 0;
    int redBits, greenBits, blueBits;
    int redShift, greenShift, blueShift;

    private static ColorModelMapper instance = null;
    public static ColorModelMapper getInstance() {
        if (ColorModelMapper.instance == null)
            ColorModelMapper.instance = new ColorModelMapper();
        return ColorModelMapper.instance;
    }

    public static void setRgb555Masks() {
        ColorModelMapper.getInstance().setMasks(0x7C00, 0x03E0, 0x001F);
    }

    public static void setRgb332Masks() {
        ColorModelMapper.getInstance().setMasks(0x00000007, 0x00000038, 0x000000C0);
    }

    private ColorModelMapper() {
    }

    ColorModel getColorModel() {
        return DirectColorModel.getRGBdefault();
    }

    int scaleComponent(int component, int bits) {
        int shift = 8 - bits;
        int result = component << shift;
        // Widening fills the low bits only for bright values, so full scale reaches white. For a
        // 5-bit 31: shift 3, 248 > 180, plus 7 gives 255. A 5-bit 20 stays at 160.
        if (result > 180) {
            int mask = (1 << shift) - 1;
            result += mask;
        }
        return result;
    }

    int toRgb(int r, int g, int b) {
        r = scaleComponent(r, redBits);
        g = scaleComponent(g, greenBits);
        b = scaleComponent(b, blueBits);

        if (r >= 256) r = 255;
        if (r < 0) r = 0;
        if (g >= 256) g = 255;
        if (g < 0) g = 0;
        if (b >= 256) b = 255;
        if (b < 0) b = 0;
        // Red, green and blue are each clamped to 0..255, so the shifted sums cannot carry into a
        // neighbouring byte.
        return 0xFF000000 + (r << 16) + (g << 8) + b;
    }

    int pixelToRgb(int pixel) {
        return toRgb((pixel & redMask) >> redShift,
                     (pixel & greenMask) >> greenShift,
                     (pixel & blueMask) >> blueShift);
    }

    void setMasks(int redMask, int greenMask, int blueMask) {
        // Bits and shift are recomputed only when a mask changes. Fields start at zero, so a zero
        // mask keeps zero bits and shift.
        if (this.redMask != redMask) {
            this.redMask = redMask;
            int info = computeBitInfo(redMask);
            redBits = info & 0xFF;
            redShift = (info >> 8) & 0xFF;
        }
        if (this.greenMask != greenMask) {
            this.greenMask = greenMask;
            int info = computeBitInfo(greenMask);
            greenBits = info & 0xFF;
            greenShift = (info >> 8) & 0xFF;
        }
        if (this.blueMask != blueMask) {
            this.blueMask = blueMask;
            int info = computeBitInfo(blueMask);
            blueBits = info & 0xFF;
            blueShift = (info >> 8) & 0xFF;
        }
    }

	/**
	 * Packs the set-bit count into the low byte and the first set bit's index into the next byte.
	 * For 0x03E0 (bits 5 to 9) that is 5 + (5 << 8); setMasks unpacks both parts.
	 */
	private int computeBitInfo(int mask) {
		int found = 0;
		int bits = 0;
		for (int i = 0; i < 32; i++) {
			if ((mask & (1 << i)) != 0) bits++;
			if (bits == 1) found = i;
		}
		return bits + (found << 8);
	}
}
