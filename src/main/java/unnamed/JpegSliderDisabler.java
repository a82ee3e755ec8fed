/*
 * Bound to the PNG radio button: greys out the JPEG quality slider, whose value applySettings
 * still saves.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Disables the JPG slider */
class JpegSliderDisabler implements ActionListener
{
  final ControlPanelSettingsDialog owner;
  
  JpegSliderDisabler(ControlPanelSettingsDialog owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void actionPerformed(ActionEvent e)
  {
    owner.jpegQualitySlider.setEnabled(false);
  }
}
