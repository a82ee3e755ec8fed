/*
 * Turns clicks on the chat toggle into a mode change sent through ChatWindow.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ChatToggleListener implements ActionListener {
        final ChatWindow chatWindow;

        ChatToggleListener(ChatWindow window) {
            chatWindow = window;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // A selected toggle means chat is disabled, which sendModeChange maps to marking the
            // current user busy.
            if (chatWindow.chatToggle.isSelected()) {
                chatWindow.sendModeChange(ChatWindow.STATE_OFF);
            } else {
                chatWindow.sendModeChange(ChatWindow.STATE_ON);
            }
        }
    }
