/*
 * Mutable holder for view settings (zoom, size, window flags, picture adjustments, channel and
 * mode) plus pixel-format fields; only region is initialised, and every other field starts at
 * Java's zero, false or null default.
 */
package com.obterel.javaclient.product.settings;

import com.obterel.javaclient.VideoMode;

public class ViewState {
    VideoMode region = new VideoMode();
    double zoomX;
    double zoomY;
    int width;
    int height;
    boolean fitWindow;
    boolean fullScreen;
    int quality;
    int brightness;
    int contrast;
    int saturation;
    int channel;
    int mode;
    String label;
    int bitsPerPixel;
    int colorDepth;
    boolean bigEndian;
    boolean trueColor;
    int redMax;
    int greenMax;
    int blueMax;
    int redShift;
    int greenShift;
    int blueShift;

    public ViewState() {
    }
}
