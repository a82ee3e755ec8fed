/*
 * Keeps an ordered list of rectangles in an array that grows by one through ArrayLib.append when
 * full. refresh only resets count, so the existing Rectangle objects are reused by later
 * additions. getRegions returns the whole array, so entries at or past getCount are left over from
 * earlier use. reset adds one rectangle covering the whole positive area.
 */
package com.obterel.javaclient;

import java.awt.Rectangle;

public class RectRegion implements RegionSource
{
    private int count;
    private Rectangle[] rects;

    public RectRegion()
    {
        this.rects = new Rectangle[0];
    }

    @Override
    public int getCount()
    {
        return this.count;
    }

    @Override
    public Rectangle[] getRegions()
    {
        return this.rects;
    }

    public void addRegion(final int n, final int n2, final int n3, final int n4)
    {
        if (this.count == this.rects.length)
        {
            this.rects = (Rectangle[])ArrayLib.append(this.rects, new Rectangle(n, n2, n3, n4));
        }
        else
        {
            this.rects[this.count].setBounds(n, n2, n3, n4);
        }
        ++this.count;
    }

    public void reset()
    {
        this.addRegion(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public void refresh()
    {
        this.count = 0;
    }

    @Override
    public boolean isEnabled()
    {
        return this.count > 0;
    }
}
