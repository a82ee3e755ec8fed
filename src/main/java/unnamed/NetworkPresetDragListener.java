package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Dragging the quality thumb also switches the network combo to "Customize", index 5, the same as
 * a click.
 */
class NetworkPresetDragListener extends MouseMotionAdapter {
    final VideoSettingsDialog owner;

    NetworkPresetDragListener(VideoSettingsDialog owner) {
        this.owner = owner;
    }

    /**
     * Selects the "Customize" network preset if the user drags the thumb on the
     * quality slider.
     *
     * @param e A reference to the object that
     * triggers this event.
     */
    @Override
    public void mouseDragged(MouseEvent e) {
        owner.networkCombo.setSelectedIndex(5);
    }
}
