package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * JCs9k against the knproduct device stand-in (as RemoteViewTest starts them): the toolbar shows
 * at the top edge and docks where it is dragged, and its commands reach the device - the lock
 * keys clicked on the LED panel, Ctrl+Alt+Del, the speaker; Switch OSD calls the page of the
 * browser login page that started the client.
 */
class ToolbarCommandsTest {

    static ToolbarPanel toolbar;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("prefs").toString());
        RemoteViewTest.start("tiles");
        RemoteViewTest.waitFor(() -> RemoteViewTest.logged("sent frame 1024x768 as tiles"));
        toolbar = RemoteViewTest.app.mainWindow.toolPanel;
    }

    @AfterAll
    static void stop() {
        RemoteViewTest.device.destroy();
    }

    static void mouse(Component c, int id, Point onScreen) {
        Point at = new Point(onScreen);
        SwingUtilities.convertPointFromScreen(at, c);
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, at.x, at.y, onScreen.x, onScreen.y, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    void showsDocksAndSendsItsCommands() throws Exception {
        OverlayManager overlay = OverlayManager.getInstance();
        SwingUtilities.invokeAndWait(overlay::hide);
        assertFalse(overlay.isShown());
        // the pointer at the top edge shows it, docked at the top
        SwingUtilities.invokeAndWait(() -> overlay.onMouseMoved(overlay.layeredPane.getWidth() / 2, 2));
        assertTrue(overlay.isShown());
        assertEquals(0, toolbar.getY());
        // dragged by its mode row to the bottom edge, it docks there
        SwingUtilities.invokeAndWait(() -> {
            Point from = toolbar.modePanel.getLocationOnScreen();
            Point to = new Point(from.x, from.y + overlay.layeredPane.getHeight());
            mouse(toolbar.modePanel, MouseEvent.MOUSE_PRESSED, from);
            mouse(toolbar.modePanel, MouseEvent.MOUSE_DRAGGED, to);
            mouse(toolbar.modePanel, MouseEvent.MOUSE_RELEASED, to);
        });
        assertEquals(OverlayManager.SIDE_BOTTOM, overlay.getPosition());
        assertEquals(overlay.layeredPane.getHeight(), toolbar.getY() + toolbar.getHeight());

        // the lock lights: Num and Scroll Lock are clicked
        SwingUtilities.invokeAndWait(() -> {
            for (Component light : new Component[] {toolbar.videoView.numLabel, toolbar.videoView.scrollLabel})
                light.dispatchEvent(new MouseEvent(light, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 4, 4, 1, false, MouseEvent.BUTTON1));
        });
        RemoteViewTest.waitFor(() -> RemoteViewTest.logged("key pressed Num Lock") && RemoteViewTest.logged("key released Num Lock")
                && RemoteViewTest.logged("key pressed Scroll Lock") && RemoteViewTest.logged("key released Scroll Lock"));
        SwingUtilities.invokeAndWait(toolbar.cadButton::doClick);
        RemoteViewTest.waitFor(() -> RemoteViewTest.logged("key pressed Ctrl") && RemoteViewTest.logged("key pressed Alt")
                && RemoteViewTest.logged("key pressed Delete") && RemoteViewTest.logged("key released Delete"));
        SwingUtilities.invokeAndWait(toolbar.speakerButton::doClick);
        RemoteViewTest.waitFor(() -> RemoteViewTest.logged("sound muted"));
        SwingUtilities.invokeAndWait(toolbar.speakerButton::doClick);
        RemoteViewTest.waitFor(() -> RemoteViewTest.logged("sound on"));
    }

    /**
     * The browser login page (LoginApplet in the applet host, its page with a switch-OSD function)
     * logs in with its session id; the toolbar's Switch OSD calls that function on the page. A
     * process of its own: the page's JSObject is the applet host's (--limit-modules java.se).
     */
    @Test
    void switchOsdCallsThePage() throws Exception {
        File png = File.createTempFile("screen", ".png"), sectors = File.createTempFile("sectors", ".bin");
        png.deleteOnExit();
        sectors.deleteOnExit();
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", png);
        Process device = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "devices.KnDevice", "9611", "administrator", "password", png.getPath(), sectors.getPath()).start();
        Process page = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "--limit-modules", "java.se",
                "-Djava.util.prefs.userRoot=" + System.getProperty("java.util.prefs.userRoot"), "-cp", System.getProperty("java.class.path"),
                SwitchOsdPage.class.getName()).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> {
            try {
                page.getInputStream().transferTo(out);
            } catch (Exception e) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        try {
            RemoteViewTest.waitFor(() -> out.toString().contains("page: window.doSwitchOsd()"));
        } finally {
            page.destroy();
            device.destroy();
        }
    }

    /** The page: the login applet on 9611 with a session id, then the toolbar's Switch OSD. */
    static class SwitchOsdPage {
        public static void main(String[] args) throws Exception {
            standin.AppletHost.start(new String[] {"unnamed.LoginApplet", "host=127.0.0.1", "port=9611", "sessionid=abcdefghijklmnop",
                    "logoutfunction=doLogout", "switchosdfunction=doSwitchOsd"});
            while (ToolbarPanel.getInstance() == null || ToolbarPanel.getInstance().osdButton.getParent() == null)
                Thread.sleep(100);
            SwingUtilities.invokeAndWait(ToolbarPanel.getInstance().osdButton::doClick);
        }
    }
}
