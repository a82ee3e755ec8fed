/*
 * Sends a KM occupy or release request when the KM toggle is clicked.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class KmToggleListener implements ActionListener {
        final ChatWindow chatWindow;

        KmToggleListener(ChatWindow window) {
            chatWindow = window;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Both toggles stay disabled with a waiting tooltip until reportAccessResult calls
            // updateButtons; a selected toggle asks for KM, an unselected one for idle.
            chatWindow.kmToggle.setToolTipText("Waiting...");
            chatWindow.kmToggle.setEnabled(false);
            chatWindow.kvmToggle.setEnabled(false);
            if (chatWindow.kmToggle.isSelected()) {
                chatWindow.sendAccessRequest(ChatUser.MODE_KM);
            } else {
                chatWindow.sendAccessRequest(ChatUser.MODE_IDLE);
            }
        }
    }
