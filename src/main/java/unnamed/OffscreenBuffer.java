package unnamed;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * Off-screen RGB drawing surface covering the region between two corners, with an opacity.
 */
class OffscreenBuffer {
	Graphics2D graphics;
	Rectangle  bounds;
	BufferedImage image;
	int type;
	boolean flag;
	float opacity;
	int width;
	int height;
	boolean ready;

	final ScreenCanvas owner;

	OffscreenBuffer(ScreenCanvas owner, int x, int y, int w, int h, int op) {
		this.owner = owner;
		opacity = 1.0F;
		ready = false;
		// w and h are right/bottom edges, not sizes: x=10, w=110 gives width 100.
		width  = w - x;
		height = h - y;
		w = w - x;
		h = h - y;
		int area = w * h;
		bounds = new Rectangle(x, y, w, h);
		// op is a percentage: 50 gives 0.5; anything outside 0..100 falls back to fully opaque.
		opacity = (float) ((double) op / 100D);
		if (opacity < 0.0F || opacity > 1.0F)
			opacity = 1.0F;
		// BufferedImage throws if the computed width or height is zero or negative.
		image    = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		graphics = (Graphics2D) image.getGraphics();
	}
}
