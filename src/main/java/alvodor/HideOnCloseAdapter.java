/*
 * Window listener that passes closing events to MainWindow.onClose, which stops discovery and
 * hides the window.
 */
package alvodor;

import java.awt.event.WindowAdapter;

class HideOnCloseAdapter extends WindowAdapter 
{
    HideOnCloseAdapter(MainWindow main)
    {
        super();
        this.owner = main;
    }

    @Override
    public void windowClosing(java.awt.event.WindowEvent evt)
    {
        owner.onClose(evt);
    }
    
    final MainWindow owner;
}
