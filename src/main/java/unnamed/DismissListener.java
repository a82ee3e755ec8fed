package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards a button press to the logo's listener as a dismiss, if one is set.
 */
class DismissListener implements ActionListener {
	final NewLogo owner;

	DismissListener(NewLogo logo) {
		this.owner = logo;
	}

	public void actionPerformed(ActionEvent event) {
		if (owner.listener != null)
			owner.listener.onDismiss();
	}
}
