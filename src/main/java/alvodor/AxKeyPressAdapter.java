package alvodor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Key adapter that forwards key presses
 * to its parent and keeps a reference to it
 */
class AxKeyPressAdapter extends KeyAdapter
{
	// Reference to parent
	final MainPanel outer;

	// Constructor
	AxKeyPressAdapter(MainPanel myOuter)
	{
		// The panel must be non-null; a null here only fails on the first key press.
		outer = myOuter;
	}

	// Forward key press
	@Override
	public void keyPressed(KeyEvent e)
	{
		// Only key presses are forwarded; key releases and typed keys are ignored.
		outer.UnknownAxKeyDown(e);
	}
}
