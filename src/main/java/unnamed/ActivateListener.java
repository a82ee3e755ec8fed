/*
 * Refreshes the viewer's layers each time a window activates while the viewer is windowed; init
 * registers it on the viewer frame.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ActivateListener extends WindowAdapter
{

    public void windowActivated(WindowEvent e)
    {
        if(viewer.windowed)
            viewer.refreshLayers();
    }

    final ViewerWindow viewer;

    ActivateListener(final ViewerWindow viewer)
    {
        super();
        this.viewer = viewer;
    }
}
