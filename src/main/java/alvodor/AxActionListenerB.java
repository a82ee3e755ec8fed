package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ActionListener that keeps a reference to its parent
 * and calls its onActionB() on action.
 */
class AxActionListenerB implements ActionListener
{
	// Reference to parent
	final MainPanel outer;

	// Constructor
	AxActionListenerB(MainPanel myOuter)
	{
		// The panel must be non-null; a null here only fails on the first action.
		outer = myOuter;
	}

	// Call parent handler
	public void actionPerformed(ActionEvent e) {
		// Runs on the event dispatch thread, so onActionB should return quickly.
		outer.onActionB(e);
	}
}
