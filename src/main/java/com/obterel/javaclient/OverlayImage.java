/*
 * Holds an RGB off-screen image and its Graphics2D for an overlay on the owning ScreenPanel. The
 * overlay covers the rectangle between two corner points and carries opacity, mode, dirty and
 * visible flags; it starts hidden.
 */
package com.obterel.javaclient;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

class OverlayImage
{
    BufferedImage  image;
    int       width;
    int       height;
    int       mode;
    float     opacity;
    Rectangle bounds;
    Graphics2D graphics;
    boolean   dirty;
    boolean   visible;
final ScreenPanel owner;
   OverlayImage(ScreenPanel owner1, int topX, int topY, int bottomX, int bottomY, int alpha) {
        owner = owner1;
        opacity = 1.0f;
        visible = false;
        // The bottom corner must lie right of and below the top corner, since BufferedImage
        // rejects a zero or negative size.
        int w = bottomX - topX;
        int h = bottomY - topY;
                             
        width = w;
        height = h;
        
        bounds = new Rectangle(topX, topY, w, h);
        // alpha is a percentage: 60 gives 0.6, while values outside 0 to 100, such as 150, fall
        // back to a fully opaque 1.0.
        opacity = (float)(alpha/100.0);
        if ((opacity <0.0f)||(opacity > 1.0f)) opacity = 1.0f;
        image = new BufferedImage(w,h, BufferedImage.TYPE_INT_RGB);
        graphics =(Graphics2D) image.getGraphics();
    }
}
