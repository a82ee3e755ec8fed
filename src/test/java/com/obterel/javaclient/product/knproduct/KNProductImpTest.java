package com.obterel.javaclient.product.knproduct;

import static org.junit.jupiter.api.Assertions.*;

import com.obterel.javaclient.ChannelInfo;
import com.obterel.javaclient.ClientContext;
import com.obterel.javaclient.ClientSettings;
import com.obterel.javaclient.DongleMessage;
import com.obterel.javaclient.InputEvent;
import com.obterel.javaclient.LoginInfo;
import com.obterel.javaclient.ProductListener;
import com.obterel.javaclient.TVWallEvent;
import com.obterel.javaclient.VideoMode;
import com.obterel.javaclient.VmMessage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.util.List;
import java.awt.Window;
import java.nio.file.Files;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import com.obterel.javaclient.Macro;
import com.obterel.javaclient.MacroManager;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs the product against the knproduct device stand-in (stubs/devices/KnDevice). */
class KNProductImpTest {

    static int port;
    static devices.KnDevice device;
    static File sectorFile, screenFile;

    static class Listener implements ProductListener {
        final BufferedImage screen = new BufferedImage(1920, 1210, BufferedImage.TYPE_INT_RGB);
        final List<String> board = new CopyOnWriteArrayList<>();
        volatile VideoMode mode;
        volatile int disconnects;
        public void onDisconnect(int errType) { disconnects++; }
        public void onVideoModeChanged(int id, VideoMode m) { mode = m; }
        public void onVideoRectChanged(int id, int x, int y, int w, int h, boolean revert) { }
        public void onFeatureChanged(int id, boolean a, boolean b, boolean c, boolean d, boolean e) { }
        public void onMessageBoardEvent(int id, InputEvent e) {
            // the product reuses its event object, so keep what it said at the time
            board.add(e.type + " " + (e.users == null ? 0 : e.users.size()) + " " + e.text);
        }
        public void onChannelSelected(int channel) { }
        public void onChannelInfo(int id, int channel, ChannelInfo info) { }
        public BufferedImage getChannelImage(int channel) { return screen; }
        public DongleMessage handleVMCommand(int id, int head, DongleMessage msg) { return null; }
        public void onTVWallEvent(int id, TVWallEvent e) { }
    }

    @BeforeAll
    static void startDevice() throws Exception {
        BufferedImage image = new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 32; y++)
            for (int x = 0; x < 48; x++)
                image.setRGB(x, y, x < 24 ? 0xff0000 : 0x0000ff);
        // one tile of more than one colour goes as pixel lists, the others as one-colour palettes
        image.setRGB(5, 5, 0x00ff00);
        File png = File.createTempFile("knscreen", ".png");
        png.deleteOnExit();
        ImageIO.write(image, "png", png);
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        File sectors = File.createTempFile("knsectors", ".bin");
        sectors.deleteOnExit();
        device = devices.KnDevice.create(new String[] {"" + port, "admin", "secret", png.getPath(), sectors.getPath()});
        sectorFile = sectors;
        screenFile = png;
        Thread listen = new Thread(() -> {
            try {
                device.listen(port);
            } catch (Exception e) {
            }
        });
        listen.setDaemon(true);
        listen.start();
        Thread.sleep(500);
        if (aten.Setting.SettingsRegistry.settingListener == null) {
            aten.Setting.SettingsRegistry.settingListener = new com.main.CC2KViewerSimulator();
        }
        ClientContext.initialize();
    }

    static KNProductImp login(Listener listener, String password) {
        LoginInfo info = ClientContext.getInstance().getLatest();
        info.setConnection(ClientContext.getInstance().createRecord(12));
        info.setHost("127.0.0.1");
        info.setPort("" + port);
        info.setUsername("admin");
        info.setPassword(password);
        KNProductImp product = new KNProductImp();
        product.init(0);
        product.setProductListener(listener);
        product.setParentFrame(new JFrame());
        product.loginServer(info);
        return product;
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
            Thread.sleep(50);
    }

    @Test
    void logsInAndDrawsTheDeviceScreenButRefusesAWrongPassword() throws Exception {
        Listener refused = new Listener();
        KNProductImp wrong = login(refused, "guess");
        assertTrue(wrong.getLastError().contains("password"));

        Listener listener = new Listener();
        KNProductImp product = login(listener, "secret");
        assertEquals("", product.getLastError());
        product.startVideo(null);
        waitFor(() -> (listener.screen.getRGB(40, 20) & 0xffffff) == 0x0000f8);
        assertEquals(48, listener.mode.width);
        assertEquals(0xf80000, listener.screen.getRGB(3, 3) & 0xffffff);
        assertEquals(0x0000f8, listener.screen.getRGB(40, 20) & 0xffffff);
        assertEquals(0x00f800, listener.screen.getRGB(5, 5) & 0xffffff);
        product.logoutServer();
        // the viewer closes (and the shell saves its settings) through onDisconnect
        assertEquals(1, listener.disconnects);
    }

    @Test
    void aPortSwitchFromTheShellIsReadyOnceTheDeviceDrewThePort() throws Exception {
        Listener listener = new Listener();
        KNProductImp product = login(listener, "secret");
        try {
            product.startVideo(null);
            // the pictures of the login's video starts are in
            waitFor(() -> product.dealCustomizeCommand(14, new VmMessage()) == 1);
            Thread.sleep(500);
            listener.screen.setRGB(3, 3, 0);
            // the port packet as the shell frames it: [length 2][command 0x000d][port]
            VmMessage packet = new VmMessage();
            packet.data = new byte[] {4, 0, 0, 0x0d, 0, 1};
            packet.length = 6;
            assertEquals(6, product.dealCustomizeCommand(11, packet));
            assertEquals(0, product.dealCustomizeCommand(14, new VmMessage()));
            waitFor(() -> product.dealCustomizeCommand(14, new VmMessage()) == 1);
            assertEquals(1, product.dealCustomizeCommand(14, new VmMessage()));
            assertEquals(0xf80000, listener.screen.getRGB(3, 3) & 0xffffff);
        } finally {
            product.logoutServer();
        }
    }

    /** Picks file in the file dialog that the device's request brings up. */
    static void pick(File file) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                JFileChooser chooser = w.isVisible() && w instanceof JDialog ? findChooser((JDialog) w) : null;
                if (chooser != null) {
                    SwingUtilities.invokeAndWait(() -> {
                        chooser.setSelectedFile(file);
                        chooser.approveSelection();
                    });
                    return;
                }
            }
            Thread.sleep(50);
        }
        fail("no file dialog");
    }

    static JFileChooser findChooser(JDialog dialog) {
        for (java.awt.Component c : dialog.getContentPane().getComponents())
            if (c instanceof JFileChooser)
                return (JFileChooser) c;
        return null;
    }

    @Test
    void theDeviceOpensAndSavesFilesThroughTheUsersChoiceAndGetsTheMacroList() throws Exception {
        KNProductImp product = login(new Listener(), "secret");
        try {
            File original = File.createTempFile("upload", ".bin");
            original.deleteOnExit();
            byte[] content = new byte[2500];
            for (int i = 0; i < content.length; i++)
                content[i] = (byte) (i * 7);
            Files.write(original.toPath(), content);
            File received = new File(sectorFile.getPath() + ".file");
            received.deleteOnExit();

            // open: the user picks the file, the device asks for it and writes what comes
            device.sendRequest(0x30, 7, new byte[] {0, 0});
            pick(original);
            waitFor(() -> received.length() == content.length);
            assertArrayEquals(content, Files.readAllBytes(received.toPath()));

            // save: the user picks where, the device sends its picture file
            File saved = new File(original.getPath() + ".saved");
            saved.deleteOnExit();
            device.sendRequest(0x31, 8, "\0screen.png".getBytes());
            pick(saved);
            byte[] picture = Files.readAllBytes(screenFile.toPath());
            waitFor(() -> saved.length() == picture.length);
            assertArrayEquals(picture, Files.readAllBytes(saved.toPath()));

            // a macro of the device joins the client's list of the device's macros
            byte[] item = new byte[65];
            item[0] = 1;
            System.arraycopy("Reboot".getBytes(), 0, item, 1, 6);
            device.sendRequest(0x28, 0, item);
            waitFor(() -> MacroManager.getInstance().getLoadedHotkeys().size() == 1);
            assertEquals("Reboot", ((Macro) MacroManager.getInstance().getLoadedHotkeys().get(0)).getName());
        } finally {
            product.logoutServer();
        }
    }

    /** The video settings' levels go with the video start, the arrows move the video's offset. */
    @Test
    void theVideoSettingsGoWithTheVideoStartAndTheArrowsMoveTheVideo() throws Exception {
        java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
        java.io.PrintStream out = System.out;
        System.setOut(new java.io.PrintStream(log, true));
        ClientSettings settings = ClientContext.getInstance().getFileStore();
        settings.setVideoQuality(3);
        settings.setVideoTolerance(16);
        settings.setGrayScale(true);
        settings.setColorDepthEnable(true);
        settings.setColorDepthValue(7);
        KNProductImp product = login(new Listener(), "secret");
        try {
            product.startVideo(null);
            // level 3 goes as 55, the JPEG quality whose preset is 3
            String start = "video start, quality 55, tolerance 16, gray, colour depth 7 on, offset ";
            waitFor(() -> log.toString().contains(start + "0,0"));
            assertTrue(log.toString().contains(start + "0,0"), log.toString());
            product.sendVideoCommand(4, 0);
            product.sendVideoCommand(3, 0);
            waitFor(() -> log.toString().contains(start + "-1,-1 (moved)"));
            assertTrue(log.toString().contains(start + "0,-1 (moved)"), log.toString());
            assertTrue(log.toString().contains(start + "-1,-1 (moved)"), log.toString());
        } finally {
            product.logoutServer();
            System.setOut(out);
        }
    }

    @Test
    void receivesTheUserListAndBoardMessages() throws Exception {
        Listener listener = new Listener();
        KNProductImp product = login(listener, "secret");
        waitFor(() -> listener.board.size() >= 2);
        // a user list of "All Users" and the device's two users, then a message from the first
        assertEquals("1 3 null", listener.board.get(0));
        assertTrue(listener.board.get(1).startsWith("2 3 admin:\r\nWelcome"));
        product.logoutServer();
    }
}
