package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Action listener for the add-device button in {@link VirtualMediaDialog}. */
class AddListener implements ActionListener {
    /** The parent dialog owning the device list. */
    final VirtualMediaDialog dialog;

    /**
     * Constructs the action listener.
     *
     * @param dialogIn the virtual media dialog
     */
    AddListener(VirtualMediaDialog dialogIn) {
        // Keeps the dialog whose add menu this listener shows when the button is pressed.
        this.dialog = dialogIn;
    }

    /** {@inheritDoc} */
    public void actionPerformed(ActionEvent e) {
        // Passes the event on so the dialog opens its add popup beside the Add button.
        this.dialog.showAddMenu(e);
    }
}
