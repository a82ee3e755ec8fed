/*
 * Holds a width-by-height image in one row-major int array, with pixel (x, y) at index width * y +
 * x, and copies rectangular regions into and out of it.
 */
package unnamed;

public class PixelBuffer
{
    public int[] pixels;
    private int width;
    private int height;
    private int size;

    public PixelBuffer(int width, int height)
    {
        String CLSSTOPFLAG = "CLSSTOPFLAG";
        this.width = width;
        this.height = height;
        this.size = (width * height);
        this.pixels = new int[this.size];
    }

    public void clear()
    {
        for (int i = 0; i < this.size; i++)
        {
            this.pixels[i] = 0xFF000000;
        }
    }

    /**
     * Copies source in order into the region at (x, y), row by row; source must hold regionWidth *
     * regionHeight values.
     */
    public void setRegion(int x, int y, int regionWidth, int regionHeight, int[] source)
    {
        int sourceIndex = 0;

        for (int row = 0; row < regionHeight; row++)
        {
            for (int col = 0; col < regionWidth; col++)
            {
                int pos = this.width * (y + row) + x + col;
                // Only the flat index is checked, so a region past the right edge continues on the
                // next row, and the first index outside the array ends the copy.
                if (pos < 0 || pos >= this.size)
                {
                    return;
                }

                this.pixels[pos] = source[sourceIndex++];
            }
        }
    }

    /**
     * Reads the region into target in the same row order, with the same index check and early
     * return.
     */
    public void getRegion(int x, int y, int regionWidth, int regionHeight, int[] target)
    {
        int targetIndex = 0;

        for (int row = 0; row < regionHeight; row++)
        {
            for (int col = 0; col < regionWidth; col++)
            {
                int pos = this.width * (y + row) + x + col;
                if (pos < 0 || pos >= this.size)
                {
                    return;
                }

                target[targetIndex++] = this.pixels[pos];
            }
        }
    }
}
