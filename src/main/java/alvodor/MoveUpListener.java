package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Action listener for the move-up button in {@link VirtualMediaDialog}. */
class MoveUpListener implements ActionListener {
    /** The parent dialog owning the device list. */
    final VirtualMediaDialog dialog;

    /**
     * Constructs the action listener.
     *
     * @param dialogIn the virtual media dialog
     */
    MoveUpListener(VirtualMediaDialog dialogIn) {
        // Keeps the dialog whose moveUp this listener calls when the button is pressed.
        this.dialog = dialogIn;
    }

    /** {@inheritDoc} */
    public void actionPerformed(ActionEvent e) {
        // Passes the event to the dialog, which moves the selected row up one place.
        this.dialog.moveUp(e);
    }
}
