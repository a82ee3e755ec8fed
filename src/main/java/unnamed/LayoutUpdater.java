package unnamed;

import javax.swing.SwingUtilities;

/**
 * Runs on the event thread the same steps updateBounds performs directly when already on that
 * thread.
 */
class LayoutUpdater
    implements Runnable
{

    public void run()
    {
        viewer.overlayManager.refresh();
        viewer.canvasPanel.view.setViewBounds(viewer.canvasPanel.getBounds());
        viewer.connection.inputHandler.update(true);
        if(!viewer.canvasPanel.view.uiLocked)
            SwingUtilities.updateComponentTreeUI(viewer.canvasPanel);
    }

    final ViewerWindow viewer;

    LayoutUpdater(final ViewerWindow viewer)
    {
        super();
        this.viewer = viewer;
    }
}
