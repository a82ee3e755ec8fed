package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Action listener for the exit button in {@link VirtualMediaDialog}. */
class ExitListener implements ActionListener {
    /** The parent dialog to exit. */
    final VirtualMediaDialog dialog;

    /**
     * Constructs the action listener.
     *
     * @param dialogIn the virtual media dialog
     */
    ExitListener(VirtualMediaDialog dialogIn) {
        // Keeps the dialog that this listener closes when the button is pressed.
        this.dialog = dialogIn;
    }

    /** {@inheritDoc} */
    public void actionPerformed(ActionEvent e) {
        // Passes the event to the dialog, which disposes itself.
        this.dialog.exit(e);
    }
}
