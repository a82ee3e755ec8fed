package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A click on the grayscale box means custom settings, so the network combo switches to
 * "Customize", index 5.
 */
class GrayscaleClickListener extends MouseAdapter {
    final VideoSettingsDialog owner;
    GrayscaleClickListener(VideoSettingsDialog owner) {
        this.owner = owner;
    }
    @Override
    public void mouseClicked(MouseEvent e) {
        owner.networkCombo.setSelectedIndex(5);
    }
}
