/*
 * Accepts action events and does nothing with them; ChatWindow attaches it to the KM toggle ahead
 * of KmToggleListener.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NoOpActionListener implements ActionListener {
        final ChatWindow chatWindow;

        NoOpActionListener(ChatWindow window) {
            chatWindow = window;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
        }
    }
