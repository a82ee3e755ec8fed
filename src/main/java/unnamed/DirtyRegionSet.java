/*
 * Tracks changed areas as one bounding rectangle: each setBounds2 call unions its rectangle into
 * rects[0] and bumps count. clearRegions switches to a full state in which getRegions returns one
 * very large rectangle and new bounds are ignored until refresh resets the set.
 */
package unnamed;

import java.awt.Rectangle;

public class DirtyRegionSet implements RegionProvider{

    private static final Rectangle[] FULL_REGION = {new Rectangle(Integer.MAX_VALUE, Integer.MAX_VALUE)};
    private Rectangle[] rects;
    int count;
    private boolean full;
    /**
     * Reused for each call, so unioning needs no new rectangle once rects[0] exists.
     */
    Rectangle scratchRect;

    public DirtyRegionSet() {
        scratchRect = new Rectangle();
        rects = new Rectangle[1];
        rects[0] = new Rectangle();
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Rectangle[] getRegions() {
        return full ? FULL_REGION : rects;
    }

    @Override
    public void setBounds2(int x, int y, int width, int height) {
        if (full) {
            return;
        }
        scratchRect.x = x;
        scratchRect.y = y;
        scratchRect.width = width;
        scratchRect.height = height;
        if (rects[0] == null) {
            rects[0] = new Rectangle(scratchRect);
        } else {
            rects[0].add(scratchRect);
        }
        count++;
    }

    @Override
    public void clearRegions() {
        full = true;
    }

    @Override
    public void refresh() {
        count = 0;
        full = false;
        // Until the next setBounds2, getRegions returns an array holding null.
        rects[0] = null;
    }

    @Override
    public boolean isActive() {
        if (full) {
            return true;
        }
        if (count > 0) {
            return true;
        }
        return false;
    }
}
