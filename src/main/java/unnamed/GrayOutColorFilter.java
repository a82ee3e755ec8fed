package unnamed;

/**
 *
 * This "grays out" the colors by mapping each color channel into a dim, narrow range.
 */
public class GrayOutColorFilter extends PixelFilter
{
  public GrayOutColorFilter()
  {
    // Needs no setup, so it is usable at once.
    ready = true;
  }
  
  
  /**
   * Each channel becomes (c + 255) / 4, so 0 gives 63 and 255 gives 127; all colors fall in 63 to
   * 127.
   */
  @Override
  public int filterPixel(final int x, final int y, int color)
  {
    // The alpha is left intact.
    return (color & 0xFF000000) |
      ((((color >> 16) & 0xFF) + 0xFF) / 4 << 16) | 
      ((((color >> 8) & 0xFF) + 0xFF) / 4 << 8) | 
      ((((color & 0xFF) + 0xFF) / 4));
  }
  
  
  @Override
  public String toString()
  {
    return "Colors/Gray Out";
  }
}
