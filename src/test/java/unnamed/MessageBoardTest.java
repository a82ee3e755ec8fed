package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * JCs9k against the knproduct device stand-in: the toolbar's message board lists the device's
 * users, a message sent reaches the device and one from the device shows, and a KVM access request
 * reaches the device and its reply shows.
 */
class MessageBoardTest {

    static final int PORT = 9751;
    static final ByteArrayOutputStream log = new ByteArrayOutputStream();
    static devices.KnDevice device;

    /** The device, then JCs9k's main (host on its command line, the device's port as the shell hands it). */
    static void start(int port) throws Exception {
        File png = File.createTempFile("screen", ".png");
        png.deleteOnExit();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
        File sectors = File.createTempFile("sectors", ".bin");
        sectors.deleteOnExit();
        System.setOut(new PrintStream(log, true));
        device = devices.KnDevice.create(new String[] {"" + port, "administrator", "password", png.getPath(), sectors.getPath()});
        Thread listener = new Thread(() -> {
            try {
                device.listen(port);
            } catch (Exception e) {
            }
        });
        listener.setDaemon(true);
        listener.start();
        Thread.sleep(300);
        aten.AppState.port = port;
        Thread client = new Thread(() -> JCs9k.main(new String[] {"127.0.0.1"}));
        client.setDaemon(true);
        client.start();
        waitFor(() -> ChatWindow.getInstance().userModel.getSize() == 3);
    }

    @BeforeAll
    static void start() throws Exception {
        start(PORT);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++)
            Thread.sleep(100);
        assertTrue(condition.getAsBoolean(), log.toString());
    }

    static boolean logged(String line) {
        return log.toString().contains("[device] " + line);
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

        device.sendBoardMessage(2, "hello client");
        waitFor(() -> board.chatPane.getText().contains("operator@127.0.0.2:hello client"));

        SwingUtilities.invokeAndWait(() -> board.kvmToggle.doClick());
        waitFor(() -> logged("message-board access request: occupy KVM"));
        waitFor(() -> "Request occupy KVM successful.".equals(board.statusLabel.getText()));
        assertTrue(board.getCurrentUser().isOccupyingKvm());
        assertTrue(board.kvmToggle.isSelected() && board.kvmToggle.isEnabled());
    }
}
