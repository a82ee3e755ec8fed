package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Action listener for the mount button in {@link VirtualMediaDialog}. */
class MountListener implements ActionListener {
    /** The parent dialog owning the device list. */
    final VirtualMediaDialog dialog;

    /**
     * Constructs the action listener.
     *
     * @param dialogIn the virtual media dialog
     */
    MountListener(VirtualMediaDialog dialogIn) {
        // Keeps the dialog whose mount this listener calls when the button is pressed.
        this.dialog = dialogIn;
    }

    /** {@inheritDoc} */
    public void actionPerformed(ActionEvent e) {
        // Passes the event to the dialog, which validates the list and starts the session.
        this.dialog.mount(e);
    }
}
