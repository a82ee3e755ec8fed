package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Action listener for the remove button in {@link VirtualMediaDialog}. */
class RemoveListener implements ActionListener {
    /** The parent dialog owning the device list. */
    final VirtualMediaDialog dialog;

    /**
     * Constructs the action listener.
     *
     * @param dialogIn the virtual media dialog
     */
    RemoveListener(VirtualMediaDialog dialogIn) {
        // Keeps the dialog whose removeSelected this listener calls when the button is pressed.
        this.dialog = dialogIn;
    }

    /** {@inheritDoc} */
    public void actionPerformed(ActionEvent e) {
        // Passes the event to the dialog, which removes the selected row if there is one.
        this.dialog.removeSelected(e);
    }
}
