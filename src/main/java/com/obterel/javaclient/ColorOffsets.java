package com.obterel.javaclient;

/**
 * A palette target that also accepts per-channel red, green and blue offsets.
 */
public interface ColorOffsets extends PaletteTarget {
    public void onChange();
    public void setOffsets(int r, int g, int b);
}
