package unnamed;

import java.awt.Rectangle;

public class RectangleTracker implements RegionProvider
{
    private int count = 0;
    /**
     * The array only grows; refresh resets count and reuses the existing rectangles.
     */
    private Rectangle[] rects = new Rectangle[0];

    /**
     * Gets the current active amount of regions. This may be less than the
     * array length in the {@link #getRegions} return value.
     * @return The number of regions.
     */
    public int getCount() { return count; }

    public Rectangle[] getRegions() { return rects; }

    /**
     * Reuses a stored rectangle when one is free, otherwise appends a new one.
     */
    public void setBounds2(int x, int y, int w, int h) {
        if (count == rects.length) {
            rects = (Rectangle[])ArrayLib.append(rects, new Rectangle(x, y, w, h));
        }
        else {
            rects[count].setBounds(x, y, w, h);
        }
        ++count;
    }

    public void clearRegions() {
        // Adds a region covering everything rather than removing regions.
        setBounds2(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public void refresh() {
        count = 0;
    }

    public boolean isActive() {
        if (count > 0) return true;
        return false;
    }
}
