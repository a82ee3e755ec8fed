package com.obterel.javaclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The login window lists the device that answers its discovery probe, and a login through it opens
 * the remote view (the discovery test first: the device stand-in of the second keeps UDP 8000).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ServerLoginFrameTest {

    @TempDir
    static File dir;

    @BeforeAll
    static void ownSettings() {
        // the viewer keeps its settings in the user's preferences: this run keeps its own
        System.setProperty("java.util.prefs.userRoot", dir.getPath());
    }

    @Test
    @Order(1)
    void listsTheServerThatAnswersDiscovery() throws Exception {
        System.setProperty("javaclient.discovery", "127.0.0.1");
        try (DatagramSocket device = new DatagramSocket(8000, InetAddress.getByName("127.0.0.1"))) {
            device.setSoTimeout(10000);
            ClientContext.initialize();
            ClientContext context = ClientContext.getInstance();
            context.addRecord(context.createRecord(ClientContext.PRODUCT_ID_201));
            context.getStore().setHandler(context.getCurrent().openProduct());
            ServerLoginFrame frame = new ServerLoginFrame();
            frame.initialize();

            // The probe comes in; the answer carries the name, 4 unused bytes, the port and a code.
            DatagramPacket probe = new DatagramPacket(new byte[64], 64);
            device.receive(probe);
            byte[] reply = new byte[32];
            System.arraycopy("Rack 1".getBytes(), 0, reply, 0, 6);
            reply[24] = (byte) 0x2e; reply[25] = (byte) 0x17; // 5934, little-endian
            device.send(new DatagramPacket(reply, reply.length, probe.getSocketAddress()));

            for (int i = 0; i < 50 && frame.servers.isEmpty(); i++)
                Thread.sleep(100);
            frame.searching = false;
            frame.dispose();
            assertEquals(1, frame.serverModel.getRowCount());
            assertEquals("Rack 1", frame.serverModel.getValueAt(0, 0));
            assertEquals("127.0.0.1", frame.serverModel.getValueAt(0, 1));
            assertEquals("5934", ((ServerEntry) frame.servers.get(0)).port);
        }
    }

    @Test
    @Order(2)
    void loginThroughTheWindowOpensTheRemoteView() throws Exception {
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        File picture = new File(dir, "screen.png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture);
        Thread device = new Thread(() -> {
            try {
                devices.RfbDevice.main(new String[] {picture.getPath(), "" + port, "administrator", "secret"});
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
        device.setDaemon(true);
        device.start();
        Thread.sleep(1000);
        ClientContext.initialize();
        ClientContext context = ClientContext.getInstance();
        context.addRecord(context.createRecord(ClientContext.PRODUCT_ID_203));
        ViewerInputJobsTest.logoFromManifest();
        context.getStore().setHandler(context.getCurrent().openProduct());
        ServerLoginFrame frame = new ServerLoginFrame();
        frame.initialize();
        frame.setVisible(true);
        frame.ipField.setText("127.0.0.1");
        frame.portField.setText("" + port);

        SwingUtilities.invokeLater(frame.loginButton::doClick);
        LoginDialog login = (LoginDialog) waitForWindow(LoginDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ((JTextComponent) field(login, "usernameField")).setText("administrator");
            ((JTextComponent) field(login, "passwordField")).setText("secret");
            ((AbstractButton) field(login, "okButton")).doClick();
        });
        AbstractButton remoteView = (AbstractButton) field(frame, "remoteViewButton");
        for (int i = 0; i < 100 && (!remoteView.isEnabled() || frame.loginButton.isEnabled()); i++)
            Thread.sleep(50);
        assertFalse(frame.loginButton.isEnabled());
        SwingUtilities.invokeAndWait(remoteView::doClick);
        ViewerFrame viewer = ViewerFrame.instance;
        assertTrue(viewer.isVisible());
        assertFalse(frame.isVisible());
        // the view's Exit gives the place back to the login window, still logged in
        SwingUtilities.invokeAndWait(() -> viewer.getToolbar().handleAction(new ActionEvent(viewer, 0, "Exit")));
        assertFalse(viewer.isVisible());
        assertTrue(frame.isVisible() && remoteView.isEnabled());
    }

    static Object field(Object owner, String name) {
        try {
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }

    static Window waitForWindow(Class<?> type) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing())
                    return w;
            Thread.sleep(50);
        }
        fail(type.getSimpleName() + " never showed");
        return null;
    }
}
