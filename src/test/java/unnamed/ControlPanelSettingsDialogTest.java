package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The toolbar's configuration (Customize Control Panel) on JCs9k against the knproduct device
 * stand-in: a snapshot folder that doesn't exist is refused; a folder, PNG and a toolbar without
 * Zoom are taken, the snapshot writes a PNG there, and the next start's settings have them.
 */
class ControlPanelSettingsDialogTest {

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("prefs").toString());
        RemoteViewTest.start("tiles");
        RemoteViewTest.waitFor(() -> RemoteViewTest.logged("sent frame 1024x768 as tiles"));
    }

    @AfterAll
    static void stop() {
        RemoteViewTest.device.destroy();
    }

    static <T extends Component> T find(Container c, Class<T> type, Predicate<T> which) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && which.test(type.cast(child)))
                return type.cast(child);
            T found = child instanceof Container ? find((Container) child, type, which) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    static JDialog dialog(String title) throws Exception {
        JDialog[] shown = new JDialog[1];
        RemoteViewTest.waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
                    shown[0] = (JDialog) w;
            return shown[0] != null;
        });
        return shown[0];
    }

    static void click(Container c, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> find(c, AbstractButton.class, b -> text.equals(b.getText())).doClick());
    }

    @Test
    void choicesAreCheckedTakenAndKept() throws Exception {
        ToolbarPanel toolbar = RemoteViewTest.app.mainWindow.toolPanel;
        File folder = Files.createTempDirectory("snapshots").toFile();
        SwingUtilities.invokeLater(toolbar.configButton::doClick);
        JDialog config = dialog("Customize Control Panel");
        JTextField path = find(config, JTextField.class, f -> true);

        // a folder that doesn't exist: refused, the dialog stays
        SwingUtilities.invokeAndWait(() -> path.setText(new File(folder, "missing").getPath()));
        SwingUtilities.invokeLater(() -> find(config, AbstractButton.class, b -> "OK".equals(b.getText())).doClick());
        JDialog error = dialog("Error");
        assertEquals("Invalid directory", find(error, JOptionPane.class, p -> true).getMessage());
        click(error, "OK");
        assertTrue(config.isShowing());

        // the folder, PNG, and Zoom (row 10) unticked
        JList list = find(config, JList.class, l -> true);
        SwingUtilities.invokeAndWait(() -> {
            path.setText(folder.getPath());
            find(config, AbstractButton.class, b -> "PNG".equals(b.getText())).doClick();
            list.setSelectedIndex(10);
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
        });
        click(config, "OK");
        // the toolbar is laid out again once the dialog has closed
        RemoteViewTest.waitFor(() -> toolbar.zoomButton.getParent() == null && toolbar.snapshotButton.getParent() != null);

        SwingUtilities.invokeAndWait(toolbar.snapshotButton::doClick);
        File[] shots = folder.listFiles();
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName().endsWith(".PNG"));
        assertEquals(1024, ImageIO.read(shots[0]).getWidth());

        // kept: stored as the client ends (Exit's reset), loaded as the next start's decoder does
        RemoteViewTest.app.resetVideoMode();
        VModeData next = new VideoStreamDecoder(RemoteViewTest.app).modeData;
        assertEquals(folder.getPath(), next.snapshotPath);
        assertEquals("PNG", next.snapshotFormat);
        assertFalse(next.toolbarButtons[10]);
        assertTrue(next.toolbarButtons[9]);
    }

    @Test
    void aRowAfterAHiddenItemTogglesItsOwnButton() throws Exception {
        // Video Auto-Sync (depth 5) off: its row is left out, the rows after it move up by one
        AppConfig.putDepthOverride(5, 0);
        try {
            ToolbarPanel toolbar = RemoteViewTest.app.mainWindow.toolPanel;
            boolean[] buttons = RemoteViewTest.app.inputHandler.modeData.toolbarButtons;
            boolean keyboard = buttons[11], pointer = buttons[12], sync = buttons[13];
            SwingUtilities.invokeLater(toolbar.configButton::doClick);
            JDialog config = dialog("Customize Control Panel");
            JList list = find(config, JList.class, l -> true);
            SwingUtilities.invokeAndWait(() -> {
                for (int row = 0; row < list.getModel().getSize(); row++)
                    if ("Mouse Pointer".equals(list.getModel().getElementAt(row)))
                        list.setSelectedIndex(row);
                list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
            });
            click(config, "OK");
            RemoteViewTest.waitFor(() -> !config.isShowing());
            boolean[] now = RemoteViewTest.app.inputHandler.modeData.toolbarButtons;
            assertEquals(!pointer, now[12]);
            assertEquals(keyboard, now[11]);
            assertEquals(sync, now[13]);
        } finally {
            AppConfig.putDepthOverride(5, 1);
        }
    }
}
