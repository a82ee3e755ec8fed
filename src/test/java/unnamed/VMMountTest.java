package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Random;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * JCs9k's virtual media against the knproduct device stand-in (started as RemoteViewTest starts
 * them): the toolbar's Virtual Media opens VMMount, whose Mount refuses an empty list; an ISO
 * chosen through Add is mounted over the session and the device reads its first sectors; Virtual
 * Media again unmounts it, and the device hears the transfer end.
 */
class VMMountTest {

    @BeforeAll
    static void start() throws Exception {
        RemoteViewTest.start("tiles");
    }

    @AfterAll
    static void stop() {
        RemoteViewTest.device.destroy();
    }

    static Window showing(Class<?> type, String title) {
        for (Window w : Window.getWindows())
            if (type.isInstance(w) && w.isShowing() && (title == null || title.equals(((JDialog) w).getTitle())))
                return w;
        return null;
    }

    static Component find(Container c, Class<?> type, String text) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())))
                return child;
            Component inner = child instanceof Container ? find((Container) child, type, text) : null;
            if (inner != null)
                return inner;
        }
        return null;
    }

    @Test
    void mountsAnIsoFromTheToolbarAndUnmountsIt(@TempDir Path dir) throws Exception {
        byte[] iso = new byte[100 * 2048];
        new Random(1).nextBytes(iso);
        Path file = dir.resolve("disc.iso");
        Files.write(file, iso);
        ToolbarPanel toolbar = RemoteViewTest.app.mainWindow.toolPanel;
        // the device's video mode allows virtual media
        RemoteViewTest.waitFor(() -> toolbar.vmState == 1 && toolbar.virtualMediaButton.isEnabled());
        SwingUtilities.invokeLater(toolbar.virtualMediaButton::doClick);
        RemoteViewTest.waitFor(() -> showing(VMMount.class, null) != null);
        VMMount dialog = (VMMount) showing(VMMount.class, null);

        // Mount with no row is refused: the dialog stays and nothing reaches the device
        SwingUtilities.invokeAndWait(((AbstractButton) find(dialog, AbstractButton.class, "Mount"))::doClick);
        assertTrue(dialog.isShowing());
        assertFalse(RemoteViewTest.logged("virtual media: medium"));

        // Add's "ISO File", the file picked in the chooser
        SwingUtilities.invokeLater(() -> dialog.actionPerformed(new ActionEvent(dialog, 0, "ISO")));
        RemoteViewTest.waitFor(() -> showing(JDialog.class, "Choose file") != null);
        JFileChooser chooser = (JFileChooser) find(showing(JDialog.class, "Choose file"), JFileChooser.class, null);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file.toFile());
            chooser.approveSelection();
        });
        RemoteViewTest.waitFor(() -> dialog.table.getRowCount() == 1);
        SwingUtilities.invokeAndWait(((AbstractButton) find(dialog, AbstractButton.class, "Mount"))::doClick);
        assertFalse(dialog.isShowing());
        RemoteViewTest.waitFor(() -> RemoteViewTest.logged("virtual media: done, 64 sectors"));
        String log = RemoteViewTest.log.toString();
        String sectors = log.substring(log.indexOf("64 sectors in ") + 14).split("\\R")[0];
        assertArrayEquals(Arrays.copyOf(iso, 64 * 2048), Files.readAllBytes(Paths.get(sectors)));
        assertEquals(2, toolbar.vmState);

        // Virtual Media again lists the medium; Yes unmounts it
        SwingUtilities.invokeLater(toolbar.virtualMediaButton::doClick);
        RemoteViewTest.waitFor(() -> showing(JDialog.class, "Virtual Media") != null);
        Window confirm = showing(JDialog.class, "Virtual Media");
        SwingUtilities.invokeAndWait(((AbstractButton) find(confirm, AbstractButton.class, "Yes"))::doClick);
        RemoteViewTest.waitFor(() -> RemoteViewTest.logged("virtual media: unmounted, the transfer ends"));
        assertEquals(1, toolbar.vmState);
    }
}
