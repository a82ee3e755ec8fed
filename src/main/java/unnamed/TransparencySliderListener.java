package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Stores the transparency and shows it on the preview, whose alpha is its inverse (3 gives 0.7).
 */
class TransparencySliderListener implements ChangeListener {
    final VideoSettingsDialog owner;
    TransparencySliderListener(VideoSettingsDialog owner) {
        this.owner = owner;
    }
    @Override
    public void stateChanged(ChangeEvent e) {
        owner.transparency = owner.transparencySlider.getValue();
        if (owner.transparencyPreview != null) {
            owner.transparencyPreview.setAlpha((10 - owner.transparency) / 10.0f);
        }
    }
}
