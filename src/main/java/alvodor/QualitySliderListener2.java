/*
 * Refreshes the dialog's quality number label each time the JPEG quality slider's value changes,
 * including while it is dragged.
 */
package alvodor;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class QualitySliderListener2 implements ChangeListener
{
	final ControlPanelDialog outer;

	QualitySliderListener2(ControlPanelDialog outer)
	{
		this.outer = outer;
	}

	public void stateChanged(ChangeEvent e)
	{
		outer.updateQualityLabel(e);
	}


}
