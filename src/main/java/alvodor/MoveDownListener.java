package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Action listener for the move-down button in {@link VirtualMediaDialog}. */
class MoveDownListener implements ActionListener {
    /** The parent dialog owning the device list. */
    final VirtualMediaDialog dialog;

    /**
     * Constructs the action listener.
     *
     * @param dialogIn the virtual media dialog
     */
    MoveDownListener(VirtualMediaDialog dialogIn) {
        // Keeps the dialog whose moveDown this listener calls when the button is pressed.
        this.dialog = dialogIn;
    }

    /** {@inheritDoc} */
    public void actionPerformed(ActionEvent e) {
        // Passes the event to the dialog, which moves the selected row down one place.
        this.dialog.moveDown(e);
    }
}
