/*
 * Shows or hides the chat user list from the Hide Userlist toggle.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UserListToggleListener implements ActionListener {
        final ChatWindow chatWindow;

        UserListToggleListener(ChatWindow window) {
            chatWindow = window;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Selected means hidden, so the list comes back when the toggle is released.
            if (chatWindow.hideUserListToggle.isSelected()) {
                chatWindow.setUserListVisible(false);
            } else {
                chatWindow.setUserListVisible(true);
            }
        }
    }
