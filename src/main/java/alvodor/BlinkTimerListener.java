package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Timer listener that toggles the blink indicator on the screen panel at 1-second intervals. */
class BlinkTimerListener implements ActionListener {
	/** The screen panel containing the blink indicator. */
	final ScreenPanel panel;

	/**
	 * Constructs the blink timer listener.
	 *
	 * @param panelIn the screen panel
	 */
	BlinkTimerListener(ScreenPanel panelIn) {
		// Keeps the panel whose blink state this listener toggles on every timer tick.
		this.panel = panelIn;
	}

	/** {@inheritDoc} Toggles blink state and repaints the indicator. */
	public void actionPerformed(ActionEvent e) {
		// Each call flips the color once, giving a red and white period of two ticks.
		this.panel.toggleBlink();
	}
}
