/*
 * Merges every added rectangle into a single bounding rectangle, or stands for the whole area once
 * reset is called. While the region is full, addRegion does nothing until refresh empties it
 * again. getRegions always returns a one-element array, and after refresh its element is null
 * until the next addition.
 */
package com.obterel.javaclient;

import java.awt.Rectangle;

public class BoundsRegion implements RegionSource
{
    private static final Rectangle[] FULL_AREA;
    private Rectangle[] rects;
    int count;
    private boolean full;
    Rectangle scratch;
    
    public BoundsRegion() {
        this.scratch = new Rectangle();
        (this.rects = new Rectangle[1])[0] = new Rectangle();
    }
    
    @Override
    public int getCount() {
        return 1;
    }
    
    @Override
    public Rectangle[] getRegions() {
        if (this.full) {
            return BoundsRegion.FULL_AREA;
        }
        return this.rects;
    }
    
    public void addRegion(final int x, final int y, final int width, final int height) {
        if (this.full) {
            return;
        }
        // scratch is reused so that only the first addition after refresh allocates a Rectangle.
        this.scratch.x = x;
        this.scratch.y = y;
        this.scratch.width = width;
        this.scratch.height = height;
        if (this.rects[0] == null) {
            this.rects[0] = new Rectangle(this.scratch);
        }
        else {
            // Rectangle.add grows rects[0] to the union of both rectangles: (0,0,10,10) plus
            // (20,5,5,5) gives (0,0,25,10). Before the first refresh, rects[0] is the empty
            // rectangle at the origin, so the first union also spans (0,0).
            this.rects[0].add(this.scratch);
        }
        ++this.count;
    }
    
    public void reset() {
        this.full = true;
    }
    
    public void refresh() {
        this.count = 0;
        this.full = false;
        this.rects[0] = null;
    }
    
    @Override
    public boolean isEnabled() {
        return this.full || this.count > 0;
    }
    
    static {
        FULL_AREA = new Rectangle[] { new Rectangle(Integer.MAX_VALUE, Integer.MAX_VALUE) };
    }
}
