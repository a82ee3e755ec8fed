package com.obterel.javaclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;

import javax.imageio.ImageIO;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The README's run of the RFB-variant viewer without a launcher: the login window lists the device
 * stand-in found by discovery, logs in with the user name and password typed in the login dialog,
 * Remote View shows the device's picture, and a key typed in the view reaches the device.
 */
class RfbLoginWindowTest {

    @TempDir
    static File dir;

    @Test
    @Timeout(60)
    void discoveredDeviceLogsInShowsItsPictureAndGetsTypedKeys() throws Exception {
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        BufferedImage picture = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = picture.getGraphics();
        g.setColor(new java.awt.Color(ViewerToolbarJobsTest.COLOR));
        g.fillRect(0, 0, 320, 240);
        File pictureFile = new File(dir, "screen.png");
        ImageIO.write(picture, "png", pictureFile);
        ViewerToolbarJobsTest.keepDeviceLog();
        Thread device = new Thread(() -> {
            try {
                devices.RfbDevice.main(new String[] {pictureFile.getPath(), "" + port, "administrator", "secret"});
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
        device.setDaemon(true);
        device.start();
        ViewerToolbarJobsTest.waitFor("listening on");

        // Main's start without a connection id, for the product its jar's manifest names
        System.setProperty("javaclient.discovery", "127.0.0.1");
        ClientContext.initialize();
        ViewerToolbarJobsTest.fromJarManifest(dir);
        ClientContext app = ClientContext.getInstance();
        app.getLatest().parseArgs(new String[] {"Host=127.0.0.1", "ServPt=127.0.0.1:" + port, "Username=administrator"});
        app.getStore().setHandler(app.getCurrent().openProduct());
        ServerLoginFrame frame = new ServerLoginFrame();
        frame.initialize();
        SwingUtilities.invokeAndWait(() -> frame.setVisible(true));

        for (int i = 0; i < 100 && frame.servers.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals("" + port, ((ServerEntry) frame.servers.get(0)).port);
        JTable table = (JTable) ServerLoginFrameTest.field(frame, "serverTable");
        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
        assertEquals("" + port, frame.portField.getText());

        // the login dialog is modal: its fields are filled once it shows
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (Window w : Window.getWindows()) {
                    if (w instanceof LoginDialog && w.isVisible()) {
                        try {
                            ((JTextComponent) ServerLoginFrameTest.field(w, "usernameField")).setText("administrator");
                            ((JTextComponent) ServerLoginFrameTest.field(w, "passwordField")).setText("secret");
                            ((javax.swing.JButton) ServerLoginFrameTest.field(w, "okButton")).doClick();
                        } catch (Exception ex) {
                            throw new RuntimeException(ex);
                        }
                        return;
                    }
                }
                SwingUtilities.invokeLater(this);
            }
        });
        SwingUtilities.invokeAndWait(() -> frame.onLoginClicked(null));
        ViewerToolbarJobsTest.waitFor("login by key exchange");
        ViewerToolbarJobsTest.waitFor("login of administrator accepted");

        SwingUtilities.invokeAndWait(() -> frame.onRemoteViewClicked(null));
        ViewerToolbarJobsTest.waitFor("frame sent");
        ViewerFrame viewer = ViewerFrame.instance;
        VideoPanel canvas = viewer.getVideoCanvas();
        BufferedImage shown = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 100 && !ViewerToolbarJobsTest.near(shown.getRGB(160, 120)); i++) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> canvas.paint(shown.getGraphics()));
        }
        assertTrue(ViewerToolbarJobsTest.near(shown.getRGB(160, 120)), Integer.toHexString(shown.getRGB(160, 120)));

        SwingUtilities.invokeAndWait(() -> {
            viewer.dispatchEvent(new KeyEvent(viewer, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a'));
            viewer.dispatchEvent(new KeyEvent(viewer, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
        });
        ViewerToolbarJobsTest.waitFor("key down code=0x4");
        ViewerToolbarJobsTest.waitFor("key up code=0x4");
    }
}
