/*
 * Runs the same event-thread steps as the direct branch of updateBounds; it is used when
 * updateBounds is called off the event dispatch thread and hands this to invokeAndWait.
 */
package unnamed;

import javax.swing.SwingUtilities;

class LayoutUpdater
    implements Runnable
{

    public void run()
    {
        viewer.overlayManager.refresh();
        viewer.canvasPanel.content.resizeTo(viewer.canvasPanel.getBounds());
        viewer.connection.inputHandler.sendResolutionRequest(true);
        if(!viewer.canvasPanel.content.active)
            SwingUtilities.updateComponentTreeUI(viewer.canvasPanel);
    }

    final ViewerWindow viewer;

    LayoutUpdater(final ViewerWindow viewer)
    {
        super();
        this.viewer = viewer;
    }
}
