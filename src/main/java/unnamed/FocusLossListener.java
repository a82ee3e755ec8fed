package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

import com.obterel.javaclient.OnScreenKeyboard;

/**
 * Runs once, 1 s after startFocusCheck. If neither the main window, the active frame nor the
 * keyboard dialog is active, it stops the network thread and shows the on-screen keyboard.
 */
class FocusLossListener implements ActionListener {
    final RemoteViewPanel panel;

    FocusLossListener( RemoteViewPanel c ) { panel = c; }

    @Override
    public void actionPerformed( ActionEvent e ) {
        boolean flag = true;
        if ( panel.app.mainWindow.getOwner() != null ) {
            if ( panel.app.mainWindow.getOwner().isActive() )
                flag = false;
        } else if ( panel.app.mainWindow.getActiveFrame().isActive() )
            flag = false;

        JDialog kbDialog = OnScreenKeyboard.getInstance();
        if ( ( kbDialog != null ) && ( kbDialog.isActive() ) )
            flag = false;

        if ( flag ) {
            if ( OnScreenKeyboard.getInstance().isShown() )
                OnScreenKeyboard.getInstance().keyboardPanel.hide();
            panel.app.networkThread.stop();
            OnScreenKeyboard.getInstance().keyboardPanel.show();
        }
        // The timer is stopped after every check, so each call to startFocusCheck gives a single
        // check.
        panel.focusCheckTimer.stop();
    }
}
