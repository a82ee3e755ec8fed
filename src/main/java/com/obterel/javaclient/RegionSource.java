package com.obterel.javaclient;

import java.awt.Rectangle;

/**
 * Source of a list of rectangular regions.
 */
public interface RegionSource {

    boolean isEnabled();
    int getCount();
    Rectangle[] getRegions();
    void reset();
    /**
     * Arguments follow the order of the Rectangle(x, y, width, height) constructor.
     */
    void addRegion(int x, int y, int width, int height);
    void refresh();
}
