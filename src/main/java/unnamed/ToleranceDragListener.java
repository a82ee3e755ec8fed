package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Dragging the tolerance thumb switches the network combo to "Customize", index 5, as a click does.
 */
class ToleranceDragListener extends MouseMotionAdapter {
    final VideoSettingsDialog owner;
    ToleranceDragListener(VideoSettingsDialog owner) {
        this.owner = owner;
    }
    @Override
    public void mouseDragged(MouseEvent e) {
        owner.networkCombo.setSelectedIndex(5);
    }
}
