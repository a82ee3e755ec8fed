package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Each timer tick moves the progress bar one step, back to its start after its end.
 */
class ValueCycleListener implements ActionListener {
	final ProcessWin window;

	ValueCycleListener(ProcessWin processWin) {
		window = processWin;
	}

	public void actionPerformed(ActionEvent e) {
		int value = window.progressBar.getValue() + 1;
		if (value > window.progressBar.getMaximum())
			value = window.progressBar.getMinimum();
		window.progressBar.setValue(value);
	}
}
