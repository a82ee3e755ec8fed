package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Quality is stored as five times the slider position, so position 12 gives 60.
 */
class QualitySliderListener implements ChangeListener {
    final VideoSettingsDialog owner;

    QualitySliderListener(VideoSettingsDialog owner) {
        this.owner = owner;
    }

    /**
     * Stores the quality value when the user adjusts the quality slider.
     *
     * @param eve A reference to the object that
     * triggers this event.
     */
    @Override
    public void stateChanged(ChangeEvent eve) {
        owner.quality = owner.qualitySlider.getValue() * 5;
    }
}
