package unnamed;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * A click on the message shown in the info panel opens the chat panel.
 */
class HyperlinkHandler implements HyperlinkListener {
    final ChatWindow chatWindow;

    HyperlinkHandler(ChatWindow window) {
        chatWindow = window;
    }

    public void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            chatWindow.switchToMainPanel(true);
        }
    }
}
