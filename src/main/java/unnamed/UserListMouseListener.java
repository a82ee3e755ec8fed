/*
 * Turns a double-click on a user list entry into a talk request through the chat host.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class UserListMouseListener extends MouseAdapter {
        final ChatWindow chatWindow;

        UserListMouseListener(ChatWindow window) {
            chatWindow = window;
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            // Does nothing unless AppConfig.verboseLogging is set, nor when the first entry is
            // selected or no chat host was given through setChatHost.
            if (!AppConfig.verboseLogging) {
                return;
            }
            if (chatWindow.userList.getSelectedIndex() == 0) {
                return;
            }
            if (e.getClickCount() >= 2) {
                if (chatWindow.chatHost == null) {
                    return;
                }
                chatWindow.chatHost.requestTalk(
                        (ChatUser) chatWindow.userList.getSelectedValue());
            }
        }
    }
