/*
 * Decides how the model image fits the view: computeViewport sets the view rectangle and, in
 * shrink mode, per-axis scales that updateScale caps at 1000 and turns into index maps through
 * buildMaps. ScaledScreen reads those scales and maps to shrink pixels. Three flag bits (keep
 * aspect, shrink, fit) drive the sizing and layoutPane's scrollbar policy. initialize must run
 * first, as it creates the size objects and identity maps.
 */
package com.obterel.javaclient;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Arrays;

import javax.swing.JScrollPane;

/**
 * Computes the view rectangle and a fixed-point scale (1000 = 1.0) from model and view sizes. It
 * also fills index maps between view and source pixels, each starting at 2000 entries and grown
 * as needed.
 */
public class ViewportScaler {
    private Dimension modelSize;
    private Dimension viewSize;
    private Rectangle viewRect;
    private int percent = 100;
    private int flags;

    static final int FLAG_KEEP_ASPECT = 1;
    static final int FLAG_SHRINK = 2;
    static final int FLAG_FIT = 4;

    int[] xToSource = new int[2000];
    int[] yToSource = new int[2000];
    int[] xToDest = new int[2000];
    int[] yToDest = new int[2000];
    private int scaleX = 1000;
    private int scaleY = 1000;

    private ClientSettings settings;
    /**
     * Forces isScaled to recompute; setFlag and updateScale set it.
     */
    private boolean stale = true;
    private boolean scaled = false;

    /**
     * Sizes last used for each scale, so updateScale recomputes an axis only when its view or
     * model size changed.
     */
    int lastViewW = 0;
    int lastViewH = 0;
    int lastModelW = 0;
    int lastModelH = 0;

    ScaledScreen screen;

    public void resetMaps() {
        for (int i = 0; i < xToSource.length; i++) {
            xToSource[i] = i;
            yToSource[i] = i;
            xToDest[i] = i;
            yToDest[i] = i;
        }
    }

    public void initialize(ClientSettings settings) {
        this.settings = settings;
        this.flags = 0;
        this.modelSize = new Dimension(0, 0);
        this.viewSize = new Dimension(0, 0);
        this.viewRect = new Rectangle(0, 0, 0, 0);

        // Default model of 1024x768 until setModelSize runs.
        this.modelSize.width = 1024;
        this.modelSize.height = 768;
        resetMaps();
        stale = true;
    }

    public void setScreen(ScaledScreen screen) {
        this.screen = screen;
    }

    public Dimension getModelSize() {
        return modelSize;
    }

    public Dimension getViewSize() {
        // Rectangle.getSize returns a new Dimension, so changing it does not affect viewRect.
        return viewRect.getSize();
    }

    public void syncModelSize(Dimension dim) {
        setModelSize(modelSize.width, modelSize.height);
    }

    public void setModelSize(int width, int height) {
        modelSize.width = width;
        modelSize.height = height;
    }

    public void layoutPane(JScrollPane pane, int w, int h) {
        viewSize.width = w;
        viewSize.height = h;

        // Fit and shrink modes never show scrollbars; the other modes show them as needed.
        if (isFit() || isShrink()) {
            pane.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
            pane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        } else {
            pane.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            pane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        }
        pane.setBounds(0, 0, w, h);
        pane.revalidate();
    }

    public Rectangle computeViewport(int w, int h) {
        viewRect.width = w;
        viewRect.height = h;
        // The scale uses the raw w and h before the clamping below; a view wider than the model
        // would exceed 1000 and is capped.
        updateScale();
        int xx = 0;
        int yy = 0;
        // When the view exceeds the model the offset centers it; a 1200-wide view over a 1024
        // model gives x = 88.
        if (w > modelSize.width) {
            xx = (w - modelSize.width) / 2;
        }
        if (h > modelSize.height) {
            yy = (h - modelSize.height) / 2;
        }
        // With keep aspect, an axis keeps w or h only in shrink mode and only when not larger than
        // the model, else it takes the model size. Without it, shrink caps each axis at the model
        // size and other modes use the model size; a 1024x768 model in an 800x600 shrink view
        // gives 800x600 at (0, 0), both scales 781.
        if (isKeepAspect()) {
            if (w > modelSize.width) {
                viewRect.width = modelSize.width;
            } else {
                if (!isShrink()) {
                    viewRect.width = modelSize.width;
                }
            }
            if (h > modelSize.height) {
                viewRect.height = modelSize.height;
            } else {
                if (!isShrink()) {
                    viewRect.height = modelSize.height;
                }
            }
        } else {
            if (isShrink()) {
                if (w > modelSize.width) {
                    viewRect.width = modelSize.width;
                }
                if (h > modelSize.height) {
                    viewRect.height = modelSize.height;
                }
            } else {
                viewRect.width = modelSize.width;
                viewRect.height = modelSize.height;
            }
        }
        viewRect.x = xx;
        viewRect.y = yy;
        return viewRect;
    }

    public boolean isKeepAspect() {
        return hasFlag(FLAG_KEEP_ASPECT);
    }

    public void setKeepAspect(boolean flag) {
        setFlag(FLAG_KEEP_ASPECT, flag);
        // Turning keep aspect on outside shrink mode also turns fit on; turning it off leaves fit
        // as it was.
        if (flag && !isShrink()) {
            setFit(flag);
        }
    }

    public boolean isShrink() {
        return hasFlag(FLAG_SHRINK);
    }

    public void setShrink(boolean flag) {
        setFlag(FLAG_SHRINK, flag);
    }

    public boolean isFit() {
        return hasFlag(FLAG_FIT);
    }

    public void setFit(boolean flag) {
        setFlag(FLAG_FIT, flag);
    }

    void setFlag(int flag, boolean value) {
        if (value) {
            flags |= flag;
        } else {
            flags &= ~flag;
        }
        // Any flag change makes isScaled recompute.
        stale = true;
    }

    void updateScale() {
        int sw;
        int sh;
        // Only shrink mode scales; otherwise the scales are left as they were and the getters
        // report 1000.
        if (!isShrink()) {
            return;
        }
        int oldX = scaleX;
        int oldY = scaleY;
        boolean resize = false;
        stale = true;
        // A zero model width would divide by zero, so both scales fall back to 1000.
        if (0 == modelSize.width) {
            scaleX = 1000;
            scaleY = 1000;
        } else {
            if (lastViewW != viewRect.width || lastModelW != modelSize.width) {
                lastViewW = viewRect.width;
                lastModelW = modelSize.width;
                // A view of 800 over a model of 1024 gives 781; results above 1000 or of 0 become
                // 1000, so the view is never enlarged.
                sw = (lastViewW * 1000) / lastModelW;
                scaleX = sw;
                if (sw > 1000) {
                    scaleX = 1000;
                }
                if (0 == scaleX) {
                    scaleX = 1000;
                }
                resize = true;
            }
            // now do the same for y
            if (lastViewH != viewRect.height || lastModelH != modelSize.height) {
                lastViewH = viewRect.height;
                lastModelH = modelSize.height;
                sh = (lastViewH * 1000) / lastModelH;
                scaleY = sh;
                if (sh > 1000 || sh == 0) {
                    scaleY = 1000;
                }
                resize = true;
            }
        }

        // Maps are rebuilt from the stored sizes whenever either axis changed.
        if (resize) {
            buildMaps(lastViewW, lastViewH, lastModelW, lastModelH);
        }
    }

    public int getScaleX() {
        // Outside shrink mode 1000 is reported even if scaleX holds an older value.
        if (!isShrink()) {
            return 1000;
        }
        return scaleX;
    }

    public int getScaleY() {
        if (!isShrink()) {
            return 1000;
        }
        return scaleY;
    }

    /**
     * Caches the answer until stale is set again.
     */
    public boolean isScaled() {
        if (stale) {
            stale = false;
            if (getScaleX() != 1000 || getScaleY() != 1000) {
                scaled = true;
            } else {
                scaled = false;
            }
            return scaled;
        }
        return scaled;
    }

    /**
     * Fills entries 0..size inclusive, growing a map when a size reaches its length. xToSource divides by the
     * scale to map a view pixel back to the model; xToDest multiplies to map forward.
     */
    void buildMaps(int w, int h, int mw, int mh) {
        int sx = scaleX;
        int sy = scaleY;
        // All four maps keep one length, with room for the one-past-the-end reads of ScaledScreen.
        int needed = Math.max(Math.max(w, h), Math.max(mw, mh)) + 2;
        xToSource = ensureLength(xToSource, needed);
        yToSource = ensureLength(yToSource, needed);
        xToDest = ensureLength(xToDest, needed);
        yToDest = ensureLength(yToDest, needed);
        // At scale 781, xToSource[781] = 1000 and xToDest[1024] = 799.
        for (int i = 0; i < w + 1; i++) {
            xToSource[i] = (i * 1000) / sx;
        }
        for (int j = 0; j < h + 1; j++) {
            yToSource[j] = (j * 1000) / sy;
        }
        for (int k = 0; k < mw + 1; k++) {
            xToDest[k] = (k * sx) / 1000;
        }
        for (int l = 0; l < mh + 1; l++) {
            yToDest[l] = (l * sy) / 1000;
        }
    }

    boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    private static int[] ensureLength(int[] map, int needed) {
        if (map.length >= needed) {
            return map;
        }
        // New entries start as identity, as resetMaps leaves the first ones.
        int[] grown = Arrays.copyOf(map, needed);
        for (int i = map.length; i < needed; i++) {
            grown[i] = i;
        }
        return grown;
    }

}
