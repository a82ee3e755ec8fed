/*
 * Applies a per-pixel function to a whole image one row at a time. prepare runs once with the
 * image size, then filterPixel maps each ARGB value and the row is written to the destination,
 * which is returned.
 */
package unnamed;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

public abstract class PixelFilter extends AbstractImageOp
{
    protected boolean ready = false;
    
	@Override
	public BufferedImage filter(BufferedImage src, BufferedImage dst)
	{
	    int width = src.getWidth();
	    int height = src.getHeight();
	    int srcType = src.getType();
	    WritableRaster srcRaster = src.getRaster();

	    // A null destination gets a compatible image created from src.
	    if ( dst == null )
	    	dst = createCompatibleDestImage( src, null );
	    WritableRaster dstRaster = dst.getRaster();
	    
	    prepare(width, height);

	    int[] inPixels = new int[width];
	    for (int y = 0; y < height; y++)
	    {
	        // INT_ARGB sources are read and written as raw raster ints; other types go through
	        // getRGB and setRGB, which convert to and from default ARGB.
	        if ( srcType == BufferedImage.TYPE_INT_ARGB )
		    {
	            srcRaster.getDataElements( 0, y, width, 1, inPixels );
		        for (int x = 0; x < width; x++)
		            inPixels[x] = filterPixel(x, y, inPixels[x]);
		        dstRaster.setDataElements( 0, y, width, 1, inPixels );
            }
	        else
		    {
		        src.getRGB( 0, y, width, 1, inPixels, 0, width );
		        for (int x = 0; x < width; x++)
		            inPixels[x] = filterPixel(x, y, inPixels[x]);
		        dst.setRGB( 0, y, width, 1, inPixels, 0, width );
            }
	    }
	    return dst;
	}
	
	public void prepare(int width, int height)
	{
	}
	
	public abstract int filterPixel(int x, int y, int value);
}
