package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ActionListener that keeps a reference to its parent
 * and calls its onActionC() on action.
 */
class AxActionListenerC implements ActionListener
{
	// Reference to parent
	final MainPanel outer;

	// Constructor
	AxActionListenerC(MainPanel myOuter)
	{
		// The panel must be non-null; a null here only fails on the first action.
		outer = myOuter;
	}

	// Call parent handler
	public void actionPerformed(ActionEvent e) {
		// Runs on the event dispatch thread, so onActionC should return quickly.
		outer.onActionC(e);
	}

}
