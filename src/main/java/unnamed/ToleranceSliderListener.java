package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Snapping already keeps values at the ticks, but the division rounds down as well: 30 becomes 28.
 */
class ToleranceSliderListener implements ChangeListener {
    final VideoSettingsDialog owner;

    ToleranceSliderListener(VideoSettingsDialog owner) {
        this.owner = owner;
    }

    /**
     * Makes sure the value of the detect tolerance slide is divisible by 4.
     *
     * @param eve A reference to the object that
     * triggers this event.
     */
    @Override
    public void stateChanged(ChangeEvent eve) {
        owner.tolerance = owner.toleranceSlider.getValue();
        owner.tolerance = owner.tolerance / 4 * 4; // round down to a multiple of 4
    }
}
