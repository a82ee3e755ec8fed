package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A click on the tolerance slider means custom settings, so the network combo switches to
 * "Customize", index 5.
 */
class ToleranceClickListener extends MouseAdapter {
    final VideoSettingsDialog owner;

    ToleranceClickListener(VideoSettingsDialog owner) {
        this.owner = owner;
    }

    /**
     * Selects the "Customize" network preset if the user clicks anywhere on the
     * detect tolerance slider.
     *
     * @param e A reference to the object that
     * triggers this event.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        owner.networkCombo.setSelectedIndex(5);
    }
}
