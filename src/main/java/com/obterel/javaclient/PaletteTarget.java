package com.obterel.javaclient;

/**
 * Takes the colour curve of the video: the 256-entry lookup table (setCurve), its 8-bit
 * compressed form (loadCurve), inversion, and the curve's control points.
 */
public interface PaletteTarget {
    public void setCurve(char[] curve);

    public void loadCurve(char[] curve);

    public void setInvert(boolean invert);

    public void setPalette(int[][] palette);

    public int[][] getPalette();
}
