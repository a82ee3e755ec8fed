package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Action listener that forwards to {@link VideoSettingsDialog#moveRight}. */
class RightArrowListener implements ActionListener {
    /** The parent video settings dialog. */
    final VideoSettingsDialog dialog;

    /**
     * Constructs the action listener.
     *
     * @param panelIn the video settings dialog
     */
    RightArrowListener(VideoSettingsDialog panelIn) {
        // Keeps the video settings dialog whose moveRight this listener calls.
        this.dialog = panelIn;
    }

    /** {@inheritDoc} */
    public void actionPerformed(ActionEvent e) {
        // Passes the action event to the dialog's moveRight method.
        this.dialog.moveRight(e);
    }
}
