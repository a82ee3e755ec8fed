/*
 * Callback surface that LayerManager draws through. It supplies the offscreen buffer's graphics,
 * bounds and background image, takes dirty areas and a clip for that buffer, and triggers screen
 * repaints and cursor changes. beginUpdate precedes each buffer paint, and suspendUpdates and
 * resumeUpdates bracket a multi-layer repaint.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Area;

public interface LayerHost{

    public final int STATE_IDLE=1;
 
    public final int STATE_BUSY=2;   
    
    public final int STATE_DONE=3;

    public abstract Graphics getBufferGraphics();
    public abstract Image getBackgroundImage();
    public abstract void markDirty(Rectangle dirtyRect);  
    public abstract void markClip(Area clipArea);
    public abstract Rectangle getBufferBounds();
    public abstract void repaintScreen();
    public abstract void beginUpdate();  
    public abstract void markDirtyRect(int x,int y,int width,int height);
    public abstract void setBufferClip(Area clipArea);
    public abstract void setScreenCursor(int cursor);

    public abstract void suspendUpdates();
    public abstract void resumeUpdates();    
}
