package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static unnamed.RemoteViewTest.logged;
import static unnamed.RemoteViewTest.waitFor;

import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * JCs9k against the knproduct device stand-in: the toolbar's message board lists the device's
 * users, a message sent reaches the device and one from the device shows, and a KVM access request
 * reaches the device and its reply shows.
 */
class MessageBoardTest {

    @BeforeAll
    static void start() throws Exception {
        RemoteViewTest.start("tiles");
        waitFor(() -> ChatWindow.getInstance().userModel.getSize() == 3);
    }

    @AfterAll
    static void stop() {
        RemoteViewTest.stop();
    }

    /** A line typed on the stand-in's input. */
    static void type(String line) throws Exception {
        RemoteViewTest.device.getOutputStream().write((line + "\n").getBytes());
        RemoteViewTest.device.getOutputStream().flush();
    }

    @Test
    void listsUsersSendsAndShowsMessagesAndAccessRequests() throws Exception {
        ChatWindow board = ChatWindow.getInstance();
        SwingUtilities.invokeAndWait(() -> JCs9k.getInstance().mainWindow.toolPanel.messageButton.doClick());
        waitFor(() -> board.dialog != null && board.dialog.isShowing() && board.chatMode);
        assertEquals("All Users", board.userModel.get(0).toString());
        assertEquals("administrator@127.0.0.1", board.userModel.get(1).toString());
        assertEquals("operator@127.0.0.2", board.userModel.get(2).toString());
        assertTrue(board.getCurrentUser().isSelf());

        SwingUtilities.invokeAndWait(() -> {
            board.inputArea.setText("hello device");
            board.inputArea.dispatchEvent(new KeyEvent(board.inputArea, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_E, 'e'));
            board.sendButton.doClick();
        });
        waitFor(() -> logged("message-board text to all users: hello device"));

        type("say hello client");
        waitFor(() -> board.chatPane.getText().contains("operator@127.0.0.2:hello client"));

        SwingUtilities.invokeAndWait(() -> board.kvmToggle.doClick());
        waitFor(() -> logged("message-board access request: occupy KVM"));
        waitFor(() -> "Request occupy KVM successful.".equals(board.statusLabel.getText()));
        assertTrue(board.getCurrentUser().isOccupyingKvm());
        assertTrue(board.kvmToggle.isSelected() && board.kvmToggle.isEnabled());
    }
}
