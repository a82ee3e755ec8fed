/*
 * Bound to the JPEG radio button: re-enables the quality slider that choosing PNG disabled,
 * matching what loadSettings sets for JPEG.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Enables the JPG slider */
class JpegSliderEnabler implements ActionListener
{
  final ControlPanelSettingsDialog owner;
  
  JpegSliderEnabler(ControlPanelSettingsDialog owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void actionPerformed(ActionEvent e)
  {
    owner.jpegQualitySlider.setEnabled(true);
  }
}
