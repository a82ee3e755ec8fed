/*
 * Handles typing in the chat input area: Enter sends the text, Ctrl+Enter inserts a line break,
 * and each key release enables the Send button only while the input is non-empty.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ChatKeyListener extends KeyAdapter {
        final ChatWindow chatWindow;

        ChatKeyListener(ChatWindow window) {
            chatWindow = window;
        }

        @Override
        public void keyTyped(KeyEvent e) {
            char key = e.getKeyChar();
            if (key == '\n') {
                if (e.isControlDown()) {
                    chatWindow.inputArea.append("\n");
                } else {
                    // sendMessage skips empty or newline-only text, so Enter on a blank input
                    // sends nothing, but the input is still cleared.
                    chatWindow.sendMessage(chatWindow.inputArea.getText());
                    chatWindow.inputArea.setText("");
                }
            }
        }

        @Override
        public void keyReleased(KeyEvent e) {
            if (chatWindow.inputArea.getText().length() > 0) {
                chatWindow.sendButton.setEnabled(true);
            } else {
                chatWindow.sendButton.setEnabled(false);
            }
        }
    }
