/*
 * When the full frame is closing, passes "window" with index 0 to the settings listener, then
 * marks the connection stopped before calling its stop method.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CloseListener extends WindowAdapter
{

    public void windowClosing(WindowEvent e)
    {
        aten.Setting.SettingsRegistry.settingListener.setText(0, "window");
        viewer.connection.stopped = true;
        viewer.connection.stop();
    }

    final ViewerWindow viewer;

    CloseListener(final ViewerWindow viewer)
    {
        super();
        this.viewer = viewer;
    }
}
