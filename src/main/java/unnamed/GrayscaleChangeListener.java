package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class GrayscaleChangeListener implements ChangeListener {
    final VideoSettingsDialog owner;
    GrayscaleChangeListener(VideoSettingsDialog owner) {
        this.owner = owner;
    }
    @Override
    public void stateChanged(ChangeEvent e) {
        owner.grayscale = owner.grayscaleCheck.isSelected();
    }
}
