package com.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Predicate;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The README's knproduct run: the viewer starts from a jar whose manifest names the product and
 * its logo (each start in a class loader of its own, as a fresh program) against the device
 * stand-in, logs in by the launcher's session id or through the login window, shows the device's
 * image, and a key typed in the view reaches the device.
 */
class KnViewerTest {

    static File jar;
    static final ByteArrayOutputStream deviceLog = new ByteArrayOutputStream();

    @BeforeAll
    static void buildJar() throws Exception {
        jar = jarFor("12");
        System.setOut(new PrintStream(deviceLog, true));
    }

    /** A jar of the built classes whose manifest names the product and the toolbar's logo. */
    static File jarFor(String productId) throws Exception {
        Path classes = Path.of(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().putValue("ProductID", productId);
        manifest.getMainAttributes().putValue("ProductLogoPath", "/res/logo.gif");
        File jar = File.createTempFile("viewer", ".jar");
        jar.deleteOnExit();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest);
                Stream<Path> files = Files.walk(classes)) {
            for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                out.putNextEntry(new JarEntry(classes.relativize(p).toString().replace(File.separatorChar, '/')));
                Files.copy(p, out);
            }
        }
        return jar;
    }

    /** Starts the device stand-in (user admin, password secret) on a free port; returns the port. */
    static int startDevice() throws Exception {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 240; y++)
            for (int x = 0; x < 320; x++)
                image.setRGB(x, y, x < 160 ? 0xff0000 : 0x0000ff);
        File png = File.createTempFile("knscreen", ".png");
        png.deleteOnExit();
        ImageIO.write(image, "png", png);
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        File sectors = File.createTempFile("knsectors", ".bin");
        sectors.deleteOnExit();
        devices.KnDevice standIn = devices.KnDevice.create(new String[] {"" + port, "admin", "secret", png.getPath(), sectors.getPath()});
        Thread device = new Thread(() -> {
            try {
                standIn.listen(port);
            } catch (Exception e) {
            }
        });
        device.setDaemon(true);
        device.start();
        Thread.sleep(300);
        return port;
    }

    /** Runs com.main.Main from the jar in a class loader of its own, which it returns. */
    static ClassLoader startViewer(String... args) throws Exception {
        ClassLoader loader = loaderOf(jar);
        loader.loadClass("com.main.Main").getMethod("main", String[].class).invoke(null, (Object) args);
        return loader;
    }

    /** A class loader of its own over the jar, as a fresh program that reads its manifest. */
    static ClassLoader loaderOf(File jar) throws Exception {
        return new URLClassLoader(new URL[] {jar.toURI().toURL()}, KnViewerTest.class.getClassLoader()) {
            protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                Class<?> c = findLoadedClass(name);
                if (c != null)
                    return c;
                try {
                    return findClass(name);
                } catch (ClassNotFoundException e) {
                    return super.loadClass(name, resolve);
                }
            }
        };
    }

    static Window waitForWindow(ClassLoader loader, String className) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows())
                if (w.isVisible() && w.getClass().getName().equals(className)
                        && (loader == null || w.getClass().getClassLoader() == loader))
                    return w;
            Thread.sleep(100);
        }
        return null;
    }

    static <T extends Component> T find(Container c, Class<T> type, Predicate<T> test) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child)))
                return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container) child, type, test);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** Waits until the viewer shows the device's red left half and blue right half. */
    static BufferedImage waitForImage(JFrame viewer) throws Exception {
        BufferedImage shot = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 100; i++) {
            SwingUtilities.invokeAndWait(() -> viewer.getContentPane().paintAll(shot.getGraphics()));
            if ((shot.getRGB(40, 120) & 0xffffff) == 0xf80000 && (shot.getRGB(280, 120) & 0xffffff) == 0x0000f8)
                break;
            Thread.sleep(100);
        }
        return shot;
    }

    static JFrame viewerOf(ClassLoader loader) throws InterruptedException {
        return (JFrame) waitForWindow(loader, "com.obterel.javaclient.ViewerFrame");
    }

    @Test
    void launcherLoginShowsTheImageAndSendsTypedKeys() throws Exception {
        int port = startDevice();
        ClassLoader loader = startViewer("Host=127.0.0.1", "ServPt=127.0.0.1:" + port, "Username=admin", "ConnID=secret");
        JFrame viewer = viewerOf(loader);
        assertNotNull(viewer);
        BufferedImage shot = waitForImage(viewer);
        assertEquals(0xf80000, shot.getRGB(40, 120) & 0xffffff);
        assertEquals(0x0000f8, shot.getRGB(280, 120) & 0xffffff);

        SwingUtilities.invokeAndWait(() -> {
            viewer.dispatchEvent(new KeyEvent(viewer, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_Q, 'q'));
            viewer.dispatchEvent(new KeyEvent(viewer, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_Q, 'q'));
        });
        for (int i = 0; i < 50 && !deviceLog.toString().contains("key released Q"); i++)
            Thread.sleep(100);
        assertTrue(deviceLog.toString().contains("key pressed Q"));
        assertTrue(deviceLog.toString().contains("key released Q"));
    }

    @Test
    void loginWindowAsksForUserAndPasswordAndOpensTheView() throws Exception {
        int port = startDevice();
        ClassLoader loader = startViewer("Host=127.0.0.1", "ServPt=127.0.0.1:" + port, "Username=admin");
        Frame window = (Frame) waitForWindow(loader, "com.obterel.javaclient.ViewerWindowV2");
        assertNotNull(window);
        SwingUtilities.invokeAndWait(() -> {
            find(window, JTextField.class, f -> true).setText("127.0.0.1");
            find(window, JTextField.class, f -> f.getY() > 40).setText("" + port);
        });
        SwingUtilities.invokeLater(() -> find(window, AbstractButton.class, b -> "Login".equals(b.getText())).doClick());

        JDialog dialog = (JDialog) waitForWindow(loader, "com.obterel.javaclient.LoginDialog");
        assertNotNull(dialog);
        SwingUtilities.invokeAndWait(() -> {
            find(dialog, JTextField.class, f -> !(f instanceof JPasswordField)).setText("admin");
            find(dialog, JPasswordField.class, f -> true).setText("secret");
            find(dialog, AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
        });
        JFrame viewer = viewerOf(loader);
        assertNotNull(viewer);
        BufferedImage shot = waitForImage(viewer);
        assertEquals(0xf80000, shot.getRGB(40, 120) & 0xffffff);
        assertEquals(0x0000f8, shot.getRGB(280, 120) & 0xffffff);
    }
}
