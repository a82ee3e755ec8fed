package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Button handler that advances the logo's progress bar by 5 per click.
 */
class IncrementListener implements ActionListener {
	final NewLogo owner;

	IncrementListener(NewLogo logo) {
		this.owner = logo;
	}

	public void actionPerformed(ActionEvent event) {
		int value = owner.progressBar.getProgress();
		value += 5;
		owner.progressBar.setProgress(value);
	}
}
