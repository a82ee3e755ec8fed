package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the parent dialog
 * and keeps a reference to it
 */
class UpArrowListener implements ActionListener
{
	// Reference to parent
	final VideoSettingsDialog outer;

	// Constructor
	UpArrowListener(VideoSettingsDialog myOuter)
	{
		// The dialog must be non-null; a null here only fails later, when a press calls moveUp.
		outer = myOuter;
	}

	// Call moveUp on press (the up arrow)
	public void actionPerformed(ActionEvent e) {
		outer.moveUp(e);
	}
}
