/*
 * Sends the input text when the Send button is pressed, then clears the input; sendMessage drops
 * empty or newline-only text.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SendButtonListener implements ActionListener {
        final ChatWindow chatWindow;

        SendButtonListener(ChatWindow window) {
            chatWindow = window;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            chatWindow.sendMessage(chatWindow.inputArea.getText());
            chatWindow.inputArea.setText("");
        }
    }
