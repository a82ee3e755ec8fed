package com.obterel.javaclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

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

    static final List<String> deviceLog = new CopyOnWriteArrayList<>();
    static final int COLOR = 0x3366cc;
    @TempDir
    static File dir;

    static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static void waitFor(String text) throws InterruptedException {
        for (int i = 0; i < 100 && deviceLog.stream().noneMatch(l -> l.contains(text)); i++) {
            Thread.sleep(50);
        }
        assertTrue(deviceLog.stream().anyMatch(l -> l.contains(text)), "the device never logged \"" + text + "\": " + deviceLog);
    }

    @Test
    @Timeout(60)
    void discoveredDeviceLogsInShowsItsPictureAndGetsTypedKeys() throws Exception {
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        BufferedImage picture = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = picture.getGraphics();
        g.setColor(new java.awt.Color(COLOR));
        g.fillRect(0, 0, 320, 240);
        File pictureFile = new File(dir, "screen.png");
        ImageIO.write(picture, "png", pictureFile);
        PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            StringBuilder line = new StringBuilder();

            @Override
            public synchronized void write(int b) {
                out.write(b);
                if (b == '\n') {
                    deviceLog.add(line.toString());
                    line.setLength(0);
                } else {
                    line.append((char) b);
                }
            }
        }, true));
        Thread device = new Thread(() -> {
            try {
                devices.RfbDevice.main(new String[] {pictureFile.getPath(), "" + port, "administrator", "secret"});
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
        device.setDaemon(true);
        device.start();
        waitFor("listening on");

        // Main's start without a connection id, for the product its jar's manifest names
        System.setProperty("javaclient.discovery", "127.0.0.1");
        ClientContext.initialize();
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().putValue("ProductID", "203");
        manifest.getMainAttributes().putValue("ProductLogoPath", "/res/logo.gif");
        File jar = new File(dir, "viewer.jar");
        new JarOutputStream(new FileOutputStream(jar), manifest).close();
        ClientContext app = ClientContext.getInstance();
        app.getCurrent().loadFromConfig(jar.getPath());
        app.getLatest().parseArgs(new String[] {"Host=127.0.0.1", "ServPt=127.0.0.1:" + port, "Username=administrator"});
        app.getStore().setHandler(app.getCurrent().openProduct());
        ServerLoginFrame frame = new ServerLoginFrame();
        frame.initialize();
        SwingUtilities.invokeAndWait(() -> frame.setVisible(true));

        for (int i = 0; i < 100 && frame.servers.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals("" + port, ((ServerEntry) frame.servers.get(0)).port);
        JTable table = (JTable) field(frame, "serverTable");
        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
        assertEquals("" + port, frame.portField.getText());

        // the login dialog is modal: its fields are filled once it shows
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (Window w : Window.getWindows()) {
                    if (w instanceof LoginDialog && w.isVisible()) {
                        try {
                            ((JTextComponent) field(w, "usernameField")).setText("administrator");
                            ((JTextComponent) field(w, "passwordField")).setText("secret");
                            ((javax.swing.JButton) field(w, "okButton")).doClick();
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
        waitFor("login by key exchange");
        waitFor("login of administrator accepted");

        SwingUtilities.invokeAndWait(() -> frame.onRemoteViewClicked(null));
        waitFor("frame sent");
        ViewerFrame viewer = ViewerFrame.instance;
        VideoPanel canvas = viewer.getVideoCanvas();
        BufferedImage shown = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 100 && !near(shown.getRGB(160, 120)); i++) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> canvas.paint(shown.getGraphics()));
        }
        assertTrue(near(shown.getRGB(160, 120)), Integer.toHexString(shown.getRGB(160, 120)));

        SwingUtilities.invokeAndWait(() -> {
            viewer.dispatchEvent(new KeyEvent(viewer, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a'));
            viewer.dispatchEvent(new KeyEvent(viewer, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
        });
        waitFor("key down code=0x4");
        waitFor("key up code=0x4");
    }

    /** The device's colour comes back within its codec's rounding. */
    static boolean near(int rgb) {
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((rgb >> shift & 0xff) - (COLOR >> shift & 0xff)) > 2) {
                return false;
            }
        }
        return true;
    }
}
