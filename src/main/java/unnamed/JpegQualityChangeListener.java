/*
 * Keeps the JPEG quality panel title in step with the slider by passing its current value to
 * updateJpegTitle on every change event.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/* Listens to when JPEG quality is changed. */
class JpegQualityChangeListener implements ChangeListener
{
  final ControlPanelSettingsDialog owner;
  
  JpegQualityChangeListener(ControlPanelSettingsDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public void stateChanged(ChangeEvent e)
  {
    owner.updateJpegTitle(owner.jpegQualitySlider.getValue());
  }
}
