package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the parent dialog
 * and keeps a reference to it
 */
class RefreshToggleListener implements ActionListener
{
	// Reference to parent
	final VideoSettingsDialog outer;

	// Constructor
	RefreshToggleListener(VideoSettingsDialog myOuter)
	{
		// The dialog must be non-null; a null here only fails later, when a press calls
		// onRefreshToggled.
		outer = myOuter;
	}

	// Call onRefreshToggled on press (the Enable Refresh box)
	public void actionPerformed(ActionEvent e) {
		// Runs on the event dispatch thread, so onRefreshToggled should return quickly.
		outer.onRefreshToggled(e);
	}
}
