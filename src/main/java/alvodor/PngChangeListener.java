/*
 * Sends every state change of the PNG radio button to the dialog's onFormatChanged, which sets
 * whether the quality slider is enabled.
 */
package alvodor;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class PngChangeListener implements ChangeListener
{
	final ControlPanelDialog outer;

	PngChangeListener(ControlPanelDialog outer)
	{
		this.outer = outer;
	}

	public void stateChanged(ChangeEvent e) {
		outer.onFormatChanged(e);
	}
}
