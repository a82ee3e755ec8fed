package unnamed;

import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * Base for whole-image operations: output has the same size and coordinates as the input.
 */
public abstract class AbstractImageOp implements BufferedImageOp, Cloneable {

	public AbstractImageOp() {
	}

	public BufferedImage createCompatibleDestImage(BufferedImage src, ColorModel dstCM) {
		if (dstCM == null)
			dstCM = src.getColorModel();
		return new BufferedImage(dstCM, dstCM.createCompatibleWritableRaster(
				src.getWidth(), src.getHeight()), dstCM.isAlphaPremultiplied(), null);
	}

	public Rectangle2D getBounds2D(BufferedImage src) {
		return new Rectangle(0, 0, src.getWidth(), src.getHeight());
	}

	public Point2D getPoint2D(Point2D srcPt, Point2D dstPt) {
		if (dstPt == null)
			dstPt = new Point2D.Double();
		dstPt.setLocation(srcPt.getX(), srcPt.getY());
		return dstPt;
	}

	public RenderingHints getRenderingHints() {
		return null;
	}

	/**
	 * Fast path reads packed int pixels straight from the raster; other image types go through
	 * getRGB, which converts to default ARGB ints.
	 */
	public int[] getPixels(BufferedImage src, int x, int y, int w, int h, int[] inPixels) {
		int type = src.getType();
		if (type == BufferedImage.TYPE_INT_ARGB || type == BufferedImage.TYPE_INT_RGB) {
			Raster raster = src.getRaster();
			return (inPixels = (int[]) raster.getDataElements(x, y, w, h, inPixels));
		}
		// Scanline stride equals w, so inPixels, when given, must hold at least w * h ints.
		return (inPixels = src.getRGB(x, y, w, h, inPixels, 0, w));
	}

	/**
	 * Mirror of getPixels: pixels must be laid out w per row in the same format getPixels returned
	 * for this image type.
	 */
	public void setPixels(BufferedImage dst, int x, int y, int w, int h, int[] pixels) {
		int type = dst.getType();
		if (type == BufferedImage.TYPE_INT_ARGB || type == BufferedImage.TYPE_INT_RGB) {
			WritableRaster raster = dst.getRaster();
			raster.setDataElements(x, y, w, h, pixels);
		} else
			dst.setRGB(x, y, w, h, pixels, 0, w);
	}

	/**
	 * Returns null instead of throwing, though this class implements Cloneable.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
