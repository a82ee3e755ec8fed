package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obterel.javaclient.DrawCommand;
import com.obterel.javaclient.PixelTerminal;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * JCs9k started as its main starts it (host on the command line, the device's port as the shell
 * hands it) against the knproduct device stand-in: the view shows the device's picture from tiles
 * (RemoteViewJpegTest: from a JPEG frame), the scale modes and full screen change it, a key and a
 * click reach the device, and the text screen and the OSD layer show what they are handed.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RemoteViewTest {

    static StringBuffer log;
    static Process device;
    static JCs9k app;
    static RemoteViewPanel view;

    @BeforeAll
    static void start() throws Exception {
        start("tiles");
    }

    /**
     * The device stand-in in a process of its own (the ciphers' key schedule is shared by the
     * JVM), video as tiles or jpeg; then JCs9k on it.
     */
    static void start(String video) throws Exception {
        DeviceRun run = new DeviceRun("password", "-Dknproduct.video=" + video);
        device = run.process;
        log = run.log;
        run.startClient();
        waitFor(() -> ScreenPanel.getInstance() != null && JCs9k.getInstance().mainWindow != null);
        app = JCs9k.getInstance();
        view = ScreenPanel.getInstance().screenView;
    }

    @AfterAll
    static void stop() {
        device.destroy();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++)
            Thread.sleep(100);
        assertTrue(condition.getAsBoolean());
    }

    static boolean logged(String line) {
        return log.toString().contains("[device] " + line);
    }

    /** The view as it paints itself. */
    static BufferedImage painted() throws Exception {
        BufferedImage shot = new BufferedImage(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> view.paint(shot.getGraphics()));
        return shot;
    }

    static boolean near(int rgb, int expected) {
        for (int shift = 0; shift <= 16; shift += 8)
            if (Math.abs((rgb >> shift & 255) - (expected >> shift & 255)) > 40)
                return false;
        return true;
    }

    /** The device's picture where the view shows it: red on the left, blue on the right. */
    static boolean showsPicture() throws Exception {
        Rectangle r = view.surface.getVisibleBounds();
        BufferedImage shot = painted();
        float sx = view.scaleToFit ? (float) view.getWidth() / view.backBuffer.getWidth() : 1;
        float sy = view.scaleToFit ? (float) view.getHeight() / view.backBuffer.getHeight() : 1;
        return near(shot.getRGB((int) ((r.x + 100) * sx), (int) ((r.y + 400) * sy)), 0xf80000)
                && near(shot.getRGB((int) ((r.x + 900) * sx), (int) ((r.y + 600) * sy)), 0x0000f8);
    }

    static boolean showsPictureSafely() {
        try {
            return showsPicture();
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    @Order(1)
    void pictureFromTiles() throws Exception {
        waitFor(() -> logged("sent frame 1024x768 as tiles"));
        waitFor(RemoteViewTest::showsPictureSafely);
    }

    @Test
    @Order(2)
    void keyAndClickReachTheDevice() throws Exception {
        waitFor(RemoteViewTest::showsPictureSafely);
        SwingUtilities.invokeAndWait(() -> {
            long t = System.currentTimeMillis();
            view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_PRESSED, t, 0, KeyEvent.VK_A, 'a'));
            view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_RELEASED, t, 0, KeyEvent.VK_A, 'a'));
        });
        waitFor(() -> logged("key pressed A") && logged("key released A"));
        // remote (100, 200) where the picture lies in the view
        Rectangle r = view.surface.getVisibleBounds();
        int x = r.x + 100, y = r.y + 200;
        SwingUtilities.invokeAndWait(() -> {
            long t = System.currentTimeMillis();
            view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_MOVED, t, 0, x, y, 0, false));
        });
        waitFor(() -> logged("mouse position 100,200"));
        SwingUtilities.invokeAndWait(() -> {
            long t = System.currentTimeMillis();
            view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, t, InputEvent.BUTTON1_MASK, x, y, 1, false, MouseEvent.BUTTON1));
            view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_RELEASED, t, InputEvent.BUTTON1_MASK, x, y, 1, false, MouseEvent.BUTTON1));
        });
        waitFor(() -> logged("mouse buttons 1") && logged("mouse buttons 0"));
    }

    @Test
    @Order(3)
    void scaleModesAndFullScreen() throws Exception {
        // the framed window, smaller than the picture: scaled to fit
        SwingUtilities.invokeAndWait(() -> app.mainWindow.setWindowed(false));
        assertFalse(app.mainWindow.isWindowed());
        // zoom 50%: the window half the picture, the picture scaled into it
        SwingUtilities.invokeAndWait(() -> {
            app.inputHandler.modeData.zoomLevel = 3;
            app.mainWindow.toolPanel.applyZoom();
        });
        waitFor(() -> app.mainWindow.getActiveFrame().getWidth() == 512 && view.getWidth() == 512 && view.scaleToFit);
        waitFor(RemoteViewTest::showsPictureSafely);
        // full screen: the picture at its size in the middle of the screen
        SwingUtilities.invokeAndWait(() -> app.mainWindow.enterFullScreen());
        waitFor(() -> app.mainWindow.isWindowed() && view.getWidth() == 1280 && !view.scaleToFit);
        waitFor(RemoteViewTest::showsPictureSafely);
        assertEquals(new Rectangle(128, 128, 1024, 768), view.surface.getVisibleBounds());
    }

    @Test
    @Order(4)
    void osdLayerShowsItsCommands() throws Exception {
        // an OSD window: its layer 0 at 0,0 (300x150), yellow, filled and shown
        int[][] commands = {{1, 0, 0, 300, 150}, {4, 0, 0, 0, 0}, {8, 0, 0, 300, 150}, {19, 1, 0, 0, 0}};
        for (int[] c : commands) {
            DrawCommand cmd = new DrawCommand();
            cmd.type = c[0];
            cmd.option = c[1];
            cmd.left = c[2];
            cmd.right = c[3];
            cmd.bottom = c[4];
            cmd.subType = 1;
            cmd.red = 255;
            cmd.green = 255;
            view.surface.paintQueue(cmd);
        }
        Rectangle r = view.surface.getVisibleBounds();
        // translucent yellow over the red picture
        int rgb = painted().getRGB(r.x + 50, r.y + 50);
        assertTrue((rgb >> 8 & 255) > 100 && (rgb >> 16 & 255) > 200, Integer.toHexString(rgb));
        assertTrue(near(painted().getRGB(r.x + 50, r.y + 300), 0xf80000));
    }

    @Test
    @Order(5)
    void textScreenShowsItsRows() throws Exception {
        int frames = log.toString().split("sent frame").length;
        app.inputHandler.applyResolution(80, 24, 60, false);
        // the video start of the text mode brings a frame; the text comes after it
        waitFor(() -> log.toString().split("sent frame").length > frames);
        Thread.sleep(1500);
        byte[] row = new byte[2 + 80 + 80];
        row[1] = 12;
        byte[] text = "C:\\> DIR".getBytes();
        for (int i = 0; i < 80; i++)
            row[2 + i] = i < text.length ? text[i] : (byte) ' ';
        PixelTerminal.getInstance().processPacket(row, 0, row.length);
        Rectangle r = view.surface.getVisibleBounds();
        assertEquals(640, r.width);
        assertEquals(481, r.height);
        BufferedImage shot = painted();
        int white = 0;
        for (int y = r.y + 12 * 20; y < r.y + 13 * 20; y++)
            for (int x = r.x; x < r.x + 8 * 8; x++)
                if (near(shot.getRGB(x, y), 0xffffff))
                    white++;
        assertTrue(white > 20, "white pixels of the row: " + white);
    }
}
