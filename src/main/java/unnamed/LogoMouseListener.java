package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * The pointer on the logo that a floating toolbar collapses to shows the whole toolbar again and
 * holds it while the pointer stays on it.
 */
class LogoMouseListener extends MouseAdapter {
    final ToolbarPanel owner;
    LogoMouseListener(ToolbarPanel owner) {
        this.owner = owner;
    }
    @Override
    public void mouseEntered(MouseEvent e) {
        OverlayManager.getInstance().show();
        OverlayManager.getInstance().timer.stop();
    }
}
