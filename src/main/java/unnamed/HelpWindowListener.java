package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// Window listener for the help dialog
class HelpWindowListener extends WindowAdapter {

    // The help dialog this listener belongs to
    final helpWnd owner;

    /**
     * Keeps the dialog so both close and deactivate callbacks can reach the main application's
     * login component and return keyboard focus to it.
     */
    HelpWindowListener(helpWnd dialog) {
        super();
        owner = dialog;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        // Give the focus back to the main component
        owner.mainApp.mainWindow.canvasPanel.content.requestFocus();
    }

    @Override
    public void windowDeactivated(WindowEvent event) {
        // Give the focus back to the main component
        owner.mainApp.mainWindow.canvasPanel.content.requestFocus();
    }

}
