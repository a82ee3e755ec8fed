/*
 * Copies the bandwidth slider's current position, 0 to 10, into the owning dialog's
 * bandwidthControl field on every slider change.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class BandwidthSliderListener implements ChangeListener {
    final VideoSettingsDialog owner;

    BandwidthSliderListener(VideoSettingsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        owner.bandwidthControl = owner.bandwidthSlider.getValue();
    }
}
