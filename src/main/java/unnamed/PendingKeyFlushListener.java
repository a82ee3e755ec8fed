package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Timer action that replays held-back macro prefix keys when no further key came within the wait.
 */
class PendingKeyFlushListener implements ActionListener {
    final RemoteViewPanel panel;

    PendingKeyFlushListener( RemoteViewPanel c ) { panel = c; }

    @Override
    public void actionPerformed( ActionEvent e ) {
        panel.flushPendingKeys();
    }
}
