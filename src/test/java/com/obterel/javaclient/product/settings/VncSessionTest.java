package com.obterel.javaclient.product.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obterel.javaclient.ClientContext;
import com.obterel.javaclient.DongleMessage;
import com.obterel.javaclient.LoginInfo;
import com.obterel.javaclient.ProductListener;
import com.obterel.javaclient.ResourceHeader;
import com.obterel.javaclient.VmCommandManager;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The RFB-variant product's jobs against the device stand-in in stubs/. */
class VncSessionTest {

    static int port;
    static final String KEY = Base64.getEncoder().encodeToString("launcher-key".getBytes());
    @TempDir
    static File dir;

    @BeforeAll
    static void startDevice() throws Exception {
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        File picture = new File(dir, "screen.png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture);
        Thread device = new Thread(() -> {
            try {
                devices.RfbDevice.main(new String[] {picture.getPath(), "" + port, "administrator", "secret", KEY,
                    new File(dir, "sectors.bin").getPath()});
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
        device.setDaemon(true);
        device.start();
        Thread.sleep(1500);
        ClientContext.initialize();
        // the dialogs report through modal message boxes: close them as they come
        Thread closer = new Thread(() -> {
            while (true) {
                SwingUtilities.invokeLater(() -> {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof JDialog && "Message".equals(((JDialog) w).getTitle()) && w.isVisible()) {
                            w.dispose();
                        }
                    }
                });
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    return;
                }
            }
        });
        closer.setDaemon(true);
        closer.start();
    }

    static LoginInfo info(String user, String password) throws Exception {
        Constructor<LoginInfo> c = LoginInfo.class.getDeclaredConstructor();
        c.setAccessible(true);
        LoginInfo info = c.newInstance();
        info.setHost("127.0.0.1");
        info.setPort("" + port);
        info.setUsername(user);
        info.setPassword(password);
        info.setConnection(ClientContext.getInstance().createRecord(203));
        return info;
    }

    static VncSession session() {
        VncSession session = new VncSession();
        session.init(0);
        session.setProductListener((ProductListener) Proxy.newProxyInstance(VncSessionTest.class.getClassLoader(),
                new Class[] {ProductListener.class}, (p, m, a) -> m.getName().equals("handleVMCommand")
                        ? VmCommandManager.getInstance().dispatch((Integer) a[1], (DongleMessage) a[2])
                        : m.getReturnType() == boolean.class ? false
                        : m.getReturnType().isPrimitive() && m.getReturnType() != void.class ? 0 : null));
        return session;
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    /**
     * Runs a dialog step on the event thread, as the program's buttons do: the message boxes it
     * opens are modal there, and the closer can dispose them safely.
     */
    @SuppressWarnings("unchecked")
    static <T> T onEdt(Callable<T> step) throws Exception {
        Object[] result = new Object[2];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = step.call();
            } catch (Exception ex) {
                result[1] = ex;
            }
        });
        if (result[1] != null) {
            throw (Exception) result[1];
        }
        return (T) result[0];
    }

    /** Runs a step in the modal dialog of the given type once it shows (queued before it opens). */
    static <T extends Window> void whenShown(Class<T> type, java.util.function.Consumer<T> step) {
        SwingUtilities.invokeLater(() -> {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isVisible()) {
                    step.accept(type.cast(w));
                    return;
                }
            }
            whenShown(type, step);
        });
    }

    static void type(Object owner, String name, String text) throws Exception {
        ((javax.swing.text.JTextComponent) field(owner, name)).setText(text);
    }

    @Test
    void logsInByKeyExchangeOrLauncherKeyAndRefusesAWrongPassword() throws Exception {
        VncSession session = session();
        assertFalse(session.loginServer(info("administrator", "wrong")));
        assertEquals("Login Fail. Please try again.", session.getLastError());
        assertTrue(session.loginServer(info("administrator", "secret")));
        session.logoutServer();

        LoginInfo launcher = info(null, null);
        launcher.setPublicKey(Base64.getEncoder().encodeToString("administrator".getBytes()));
        launcher.setPrivateKey(KEY);
        launcher.setSessionId("secret");
        assertTrue(session().loginServer(launcher));
    }

    @Test
    void mountedFolderIsReadByTheDeviceOverTheSecondConnection() throws Exception {
        File folder = new File(dir, "media");
        folder.mkdir();
        Files.write(new File(folder, "readme.txt").toPath(), "mounted".getBytes());
        VncSession session = session();
        assertTrue(session.loginServer(info("administrator", "secret")));
        DongleMessage mount = new DongleMessage();
        mount.queue = new Vector();
        ResourceHeader medium = new ResourceHeader();
        medium.offset = 1;
        medium.label = folder.getPath();
        mount.queue.add(medium);
        assertEquals(0, session.dealVMCommand(1, mount));
        File sectors = new File(dir, "sectors.bin");
        for (int i = 0; i < 50 && sectors.length() < 64 * 512; i++) {
            Thread.sleep(100);
        }
        byte[] boot = Files.readAllBytes(sectors.toPath());
        assertEquals(64 * 512, boot.length);
        assertEquals("FAT16", new String(boot, 54, 5));
        session.dealVMCommand(2, mount);
        session.logoutServer();
    }

    @Test
    void exitMacroSavedOnTheDeviceComesBack() throws Exception {
        VncSession session = session();
        assertTrue(session.loginServer(info("administrator", "secret")));
        ExitMacroDialog dialog = onEdt(() -> (ExitMacroDialog) session.createUI(2, null));
        ((javax.swing.JComboBox) field(dialog, "macroComboBox")).setSelectedItem("Lock screen");
        onEdt(() -> {
            dialog.onSave(null);
            return null;
        });
        Thread.sleep(300);
        ExitMacroDialog again = onEdt(() -> (ExitMacroDialog) session.createUI(2, null));
        assertEquals("Lock screen", ((javax.swing.JComboBox) field(again, "macroComboBox")).getSelectedItem());
        session.logoutServer();
    }

    @Test
    void passwordChangeNeedsTheOldPassword() throws Exception {
        VncSession session = session();
        assertTrue(session.loginServer(info("administrator", "secret")));
        ChangePasswordDialog dialog = onEdt(() -> (ChangePasswordDialog) session.createUI(3, null));
        type(dialog, "oldPasswordField", "not it");
        type(dialog, "newPasswordField", "better");
        type(dialog, "confirmPasswordField", "better");
        onEdt(() -> {
            dialog.onOk(null);
            return null;
        });
        assertTrue(dialog.isDisplayable());
        type(dialog, "oldPasswordField", "secret");
        onEdt(() -> {
            dialog.onOk(null);
            return null;
        });
        assertFalse(dialog.isDisplayable());
        session.logoutServer();
        Thread.sleep(300);
        assertTrue(session().loginServer(info("administrator", "better")));
        VncSession back = session();
        assertTrue(back.loginServer(info("administrator", "better")));
        back.acceptsInput("secret");
        Thread.sleep(300);
    }

    @Test
    void adminEditIsAppliedAndBackupRestoresIt() throws Exception {
        VncSession session = session();
        assertTrue(session.loginServer(info("administrator", "secret")));
        AdminSettingsDialog dialog = onEdt(() -> (AdminSettingsDialog) session.createUI(1, null));
        assertNotNull(dialog);
        assertEquals("administrator", dialog.userModel.get(0).toString());

        dialog.portField.setText("70000");
        assertFalse(dialog.validateTab(AdminSettingsDialog.TAB_NETWORK));
        dialog.portField.setText("5999");
        assertTrue(dialog.validateTab(AdminSettingsDialog.TAB_NETWORK));
        dialog.ipFilterModel.add(0, new IpRange(new byte[] {2, 0, 0, 127}, new byte[] {9, 0, 0, 127}));

        File backup = new File(dir, "config.bak");
        dialog.configFileField.setText(backup.getPath());
        dialog.backupPasswordField.setText("file-password");
        onEdt(() -> {
            dialog.onBackupConfig(null);
            return null;
        });
        assertTrue(backup.length() > 0);

        onEdt(() -> {
            dialog.onPanelButton(null);
            return null;
        });
        Thread.sleep(300);
        AdminSettingsDialog reopened = onEdt(() -> (AdminSettingsDialog) session.createUI(1, null));
        assertEquals("5999", reopened.portField.getText());

        reopened.portField.setText("6000");
        reopened.ipFilterModel.set(0, new IpRange(new byte[] {1, 1, 1, 10}, new byte[] {5, 1, 1, 10}));
        reopened.applySettings();
        reopened.configFileField.setText(backup.getPath());
        reopened.backupPasswordField.setText("file-password");
        onEdt(() -> {
            reopened.onRestoreConfig(null);
            return null;
        });
        assertEquals("5999", reopened.portField.getText());
        assertEquals("127.0.0.2 - 127.0.0.9", reopened.ipFilterModel.get(0).toString());
        session.logoutServer();
        // no answer once the connection is gone: no dialog, and the program goes on
        assertNull(onEdt(() -> session.createUI(1, null)));
    }

    @Test
    @org.junit.jupiter.api.Timeout(60)
    void filtersAddedInTheDialogComeBackAndFirmwareUpgradeEnds() throws Exception {
        VncSession session = session();
        assertTrue(session.loginServer(info("administrator", "secret")));
        AdminSettingsDialog dialog = onEdt(() -> (AdminSettingsDialog) session.createUI(1, null));
        whenShown(IpFilterDialog.class, d -> {
            d.setRange(new byte[] {1, 0, 0, 10}, new byte[] {9, 0, 0, 10});
            d.onOk(null);
        });
        onEdt(() -> {
            dialog.onAddIpFilter(null);
            return null;
        });
        whenShown(MacFilterDialog.class, d -> {
            d.setMac(new byte[] {2, 0x11, 0x22, 0x33, 0x44, 0x55});
            for (java.awt.Component c : d.getContentPane().getComponents()) {
                if (c instanceof javax.swing.JButton && "OK".equals(((javax.swing.JButton) c).getText())) {
                    ((javax.swing.JButton) c).doClick();
                }
            }
        });
        onEdt(() -> {
            dialog.onAddMacFilter(null);
            return null;
        });
        onEdt(() -> {
            dialog.onPanelButton(null);
            return null;
        });
        Thread.sleep(300);
        AdminSettingsDialog reopened = onEdt(() -> (AdminSettingsDialog) session.createUI(1, null));
        assertEquals("10.0.0.1 - 10.0.0.9", reopened.ipFilterModel.get(0).toString());
        assertEquals("021122334455", reopened.macFilterModel.get(0).toString());

        // the upgrade's wait message closes when the device reports the last block written
        File firmware = new File(dir, "firmware.bin");
        Files.write(firmware.toPath(), new byte[10000]);
        reopened.firmwareFileField.setText(firmware.getPath());
        whenShown(AdminSettingsDialog.class, d -> {
            d.onUpgradeFirmware(null);
            d.dispose();
        });
        onEdt(() -> {
            reopened.setVisible(true);
            return null;
        });
        assertFalse(session.messageDialog.isDisplayable());
        session.logoutServer();
    }
}
