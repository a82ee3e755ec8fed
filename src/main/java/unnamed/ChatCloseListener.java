/*
 * Hides the chat dialog when its window is closed, keeping it for later reuse, and returns focus
 * to the main view through ScreenPanel.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ChatCloseListener extends WindowAdapter {
        final ChatWindow chatWindow;

        ChatCloseListener(ChatWindow window) {
            chatWindow = window;
        }

        @Override
        public void windowClosing(WindowEvent e) {
            chatWindow.dialog.setVisible(false);
            ScreenPanel.focusMainView();
        }
    }
