/*
 * Refreshes the viewer's layers when a window is deactivated while the viewer is not windowed;
 * init registers it on the full frame.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DeactivateListener extends WindowAdapter
{

    public void windowDeactivated(WindowEvent e)
    {
        if(!viewer.windowed)
            viewer.refreshLayers();
    }

    final ViewerWindow viewer;

    DeactivateListener(final ViewerWindow viewer)
    {
        super();
        this.viewer = viewer;
    }
}
