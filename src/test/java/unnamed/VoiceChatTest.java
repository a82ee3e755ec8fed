package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static unnamed.RemoteViewTest.logged;
import static unnamed.RemoteViewTest.waitFor;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * JCs9k with the configuration's "Support Audio" switch on (ConfigLoader sets it as
 * AppConfig.verboseLogging) against the knproduct device stand-in: with no sound device here the
 * board reads the code's "No audio device"; a talk request the device sends (ciphered) is asked,
 * and the answer and the chat switch go back to the device as the voice chat's ciphered frames.
 */
class VoiceChatTest {

    @AfterAll
    static void stop() {
        RemoteViewTest.stop();
    }

    @Test
    void voiceFramesGoBothWaysAndNoDeviceIsReported() throws Exception {
        AppConfig.verboseLogging = true;
        RemoteViewTest.start("tiles");
        ChatWindow board = ChatWindow.getInstance();
        waitFor(() -> "No audio device".equals(board.statusLabel.getText()));

        MessageBoardTest.type("talk");
        waitFor(() -> asked() != null);
        SwingUtilities.invokeAndWait(() -> SerialNumberTest.button(asked(), "No").doClick());
        waitFor(() -> logged("voice: talk answer of user 1 to user 2: refused"));

        SwingUtilities.invokeAndWait(() -> board.chatToggle.doClick());
        waitFor(() -> logged("message-board status of user 1: mode 0, chat off"));
    }

    static JDialog asked() {
        for (Window w : Window.getWindows())
            if (w.isShowing() && w instanceof JDialog && "Talking request".equals(((JDialog) w).getTitle()))
                return (JDialog) w;
        return null;
    }
}
