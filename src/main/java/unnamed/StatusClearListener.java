package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Timer action that clears the status label after the status timer runs out.
 */
class StatusClearListener implements ActionListener {
    final RemoteViewPanel panel;

    StatusClearListener( RemoteViewPanel c ) { panel = c; }

    @Override
    public void actionPerformed( ActionEvent e ) {
        panel.clearStatus();
    }
}
