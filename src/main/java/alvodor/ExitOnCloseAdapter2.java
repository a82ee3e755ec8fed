/*
 * Window listener that ends the whole application through MainWindow.exitApplication whenever the
 * user closes the main window.
 */
package alvodor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ExitOnCloseAdapter2 extends WindowAdapter
{
    ExitOnCloseAdapter2(MainWindow main)
    {
        super();
        this.owner = main;
    }

    @Override
    public void windowClosing(WindowEvent evt)
    {
        owner.exitApplication();
    }
    
    final MainWindow owner;
}
