package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the window dismisses like the button; nothing happens with no listener set.
 */
class WindowCloseAdapter extends WindowAdapter {
	final NewLogo owner;

	WindowCloseAdapter(NewLogo logo) {
		this.owner = logo;
	}

	public void windowClosing(WindowEvent windowevent) {
		if (owner.listener != null)
			owner.listener.onDismiss();
	}
}
