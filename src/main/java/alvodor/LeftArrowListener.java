package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Action listener that forwards to {@link VideoSettingsDialog#moveLeft}. */
class LeftArrowListener implements ActionListener {
    /** The parent video settings dialog. */
    final VideoSettingsDialog dialog;

    /**
     * Constructs the action listener.
     *
     * @param panelIn the video settings dialog
     */
    LeftArrowListener(VideoSettingsDialog panelIn) {
        // Keeps the video settings dialog whose moveLeft this listener calls.
        this.dialog = panelIn;
    }

    /** {@inheritDoc} */
    public void actionPerformed(ActionEvent e) {
        // Passes the event to the dialog's moveLeft method unchanged.
        this.dialog.moveLeft(e);
    }
}
