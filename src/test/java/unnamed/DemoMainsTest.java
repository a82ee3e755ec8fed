package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static unnamed.RemoteViewTest.waitFor;

import java.awt.Window;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The small programs' windows: Main's address dialog and ProcessTask's progress window. */
class DemoMainsTest {

    @Test
    void addressDialogTakesHostAndPort() throws Exception {
        Main main = new Main();
        FutureTask<Integer> asked = new FutureTask<>(main::requestAddress);
        new Thread(asked).start();
        waitFor(() -> main.dialog != null && main.dialog.isShowing());
        SwingUtilities.invokeAndWait(() -> {
            JTextPane text = (JTextPane) ((java.awt.Container) main.dialog.getContentPane().getComponent(0)).getComponent(1);
            text.setText("127.0.0.1:9753/page");
            SerialNumberTest.button(main.dialog, "OK").doClick();
        });
        assertEquals(0, asked.get(10, TimeUnit.SECONDS));
        assertEquals("127.0.0.1", main.getHost());
        assertEquals(9753, main.getPort());
        assertEquals("page", main.getFilePath());
    }

    @Test
    void progressWindowCyclesUntilClosed() throws Exception {
        ProcessTask task = new ProcessTask("Working");
        task.start();
        waitFor(() -> progressWindow() != null);
        ProcessWin window = progressWindow();
        int first = window.progressBar.getValue();
        waitFor(() -> window.progressBar.getValue() != first);
        task.close();
        waitFor(() -> !window.isShowing());
    }

    static ProcessWin progressWindow() {
        for (Window w : Window.getWindows())
            if (w instanceof ProcessWin && w.isShowing())
                return (ProcessWin) w;
        return null;
    }
}
