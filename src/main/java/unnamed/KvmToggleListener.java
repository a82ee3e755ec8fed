/*
 * Sends a KVM occupy or release request when the KVM toggle is clicked.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class KvmToggleListener implements ActionListener {
        final ChatWindow chatWindow;

        KvmToggleListener(ChatWindow window) {
            chatWindow = window;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Both toggles stay disabled with a waiting tooltip until reportAccessResult calls
            // updateButtons; a selected toggle asks for KVM, an unselected one for idle.
            chatWindow.kvmToggle.setToolTipText("Waiting...");
            chatWindow.kvmToggle.setEnabled(false);
            chatWindow.kmToggle.setEnabled(false);
            if (chatWindow.kvmToggle.isSelected()) {
                chatWindow.sendAccessRequest(ChatUser.MODE_KVM);
            } else {
                chatWindow.sendAccessRequest(ChatUser.MODE_IDLE);
            }
        }
    }
