/*
 * Sends every state change of the JPEG radio button to the dialog's onFormatChanged, which sets
 * whether the quality slider is enabled.
 */
package alvodor;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class JpegChangeListener implements ChangeListener
{
	final ControlPanelDialog outer;

	JpegChangeListener(ControlPanelDialog outer)
	{
		this.outer = outer;
	}

	public void stateChanged(ChangeEvent e) {
		outer.onFormatChanged(e);
	}
}
