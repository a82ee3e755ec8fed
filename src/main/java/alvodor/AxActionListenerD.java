package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ActionListener that keeps a reference to its parent
 * and calls its onActionD() on action.
 */
class AxActionListenerD implements ActionListener
{
	// Reference to parent
	final MainPanel outer;

	// Constructor
	AxActionListenerD(MainPanel myOuter)
	{
		// The panel must be non-null; a null here only fails on the first action.
		outer = myOuter;
	}

	// Call parent handler
	public void actionPerformed(ActionEvent e) {
		// Runs on the event dispatch thread, so onActionD should return quickly.
		outer.onActionD(e);
	}
}
