/*
 * Reacts to resizing of the full frame by re-syncing the viewer's bounds. It skips the work when
 * the layered pane still has the bounds that the last updateBounds recorded.
 */
package unnamed;

import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ResizeListener extends ComponentAdapter
{

    public void componentResized(ComponentEvent e)
    {
        Rectangle rcLayered = viewer.layeredPane.getBounds();
        if(viewer.savedBounds != null && viewer.savedBounds.equals(rcLayered))
            return;
        viewer.updateBounds();
        if(viewer.autoResize);
    }

    final ViewerWindow viewer;

    ResizeListener(final ViewerWindow viewer)
    {
        super();
        this.viewer = viewer;
    }
}
