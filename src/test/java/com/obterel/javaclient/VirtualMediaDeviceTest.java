package com.obterel.javaclient;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.obterel.javaclient.product.knproduct.KNProductImp;

/**
 * The virtual-media dialog's rows mounted on the knproduct device stand-in the way the viewer
 * does it: VmCommandManager.connect hands them to the product, and the device's sector requests
 * come back through VmCommandManager.dispatch (as VideoSession relays them).
 */
class VirtualMediaDeviceTest {

    @TempDir
    static File dir;
    static int port;
    static File sectors;
    /** The stand-in's input, where its commands are typed. */
    static PipedOutputStream typed = new PipedOutputStream();
    /** The product's requests, as its sector requests hand them over. */
    static RequestRegistry registry;

    @BeforeAll
    static void startDevice() throws Exception {
        File png = new File(dir, "screen.png");
        ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "png", png);
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        sectors = new File(dir, "sectors.bin");
        System.setIn(new PipedInputStream(typed));
        Thread device = new Thread(() -> {
            try {
                devices.KnDevice.main(new String[] {"" + port, "admin", "secret", png.getPath(), sectors.getPath()});
            } catch (Exception e) {
            }
        });
        device.setDaemon(true);
        device.start();
        Thread.sleep(500);
        if (aten.Setting.SettingsRegistry.settingListener == null) {
            aten.Setting.SettingsRegistry.settingListener = new com.main.CC2KViewerSimulator();
        }
        ClientContext.initialize();
    }

    /**
     * Logs in, mounts one dialog row (0 ISO or disk image, 1 folder; write 1 lets the device write
     * its sector 63 back inverted) and returns the sectors the device read.
     */
    static byte[] mountAndRead(int type, String path, int bytesPerSector, int write) throws Exception {
        KNProductImp product = login();
        byte[] read = mount(product, type, path, bytesPerSector, write);
        VmCommandManager.getInstance().close();
        product.logoutServer();
        return read;
    }

    static KNProductImp login() throws Exception {
        KNProductImp product = new KNProductImp();
        product.init(0);
        product.setProductListener((ProductListener) java.lang.reflect.Proxy.newProxyInstance(
                ProductListener.class.getClassLoader(), new Class<?>[] {ProductListener.class},
                (proxy, method, args) -> {
                    if (!method.getName().equals("handleVMCommand") || !VmCommandManager.getInstance().isConnected())
                        return null;
                    registry = ((DongleMessage) args[2]).connection;
                    return VmCommandManager.getInstance().dispatch((Integer) args[1], (DongleMessage) args[2]);
                }));
        product.setParentFrame(new JFrame());
        LoginInfo info = ClientContext.getInstance().getLatest();
        info.setConnection(ClientContext.getInstance().createRecord(12));
        info.setHost("127.0.0.1");
        info.setPort("" + port);
        info.setUsername("admin");
        info.setPassword("secret");
        product.loginServer(info);
        assertEquals("", product.getLastError());
        return product;
    }

    static byte[] mount(KNProductImp product, int type, String path, int bytesPerSector, int write) throws Exception {
        ResourceHeader row = new ResourceHeader();
        row.offset = type;
        row.label = path;
        row.sectorSize = write;
        Vector rows = new Vector();
        rows.add(row);
        VmCommandManager manager = VmCommandManager.getInstance();
        manager.vmConnection = product;
        Files.deleteIfExists(sectors.toPath());
        byte[] source = write == 1 ? Files.readAllBytes(new File(path).toPath()) : null;
        assertEquals(0, manager.connect(rows, false));
        for (int i = 0; i < 100 && sectors.length() < 64 * bytesPerSector; i++)
            Thread.sleep(50);
        // a writing device reads its sector 63 again once written
        for (int i = 0; i < 100 * write && Arrays.equals(Arrays.copyOfRange(source, 63 * 512, 64 * 512),
                Arrays.copyOfRange(Files.readAllBytes(sectors.toPath()), 63 * 512, 64 * 512)); i++)
            Thread.sleep(50);
        return Files.readAllBytes(sectors.toPath());
    }

    @Test
    void isoAndDiskImageRowsServeTheFilesSectorsAndTakeTheDevicesWrites() throws Exception {
        byte[] iso = new byte[200 * 2048];
        new Random(1).nextBytes(iso);
        File isoFile = new File(dir, "disc.iso");
        Files.write(isoFile.toPath(), iso);
        assertArrayEquals(Arrays.copyOf(iso, 64 * 2048), mountAndRead(0, isoFile.getPath(), 2048, 0));

        File folder = new File(dir, "share");
        folder.mkdir();
        Files.write(new File(folder, "a.txt").toPath(), "disk image".getBytes());
        File image = new File(dir, "disk.img");
        FileSystemImageJob make = new FileSystemImageJob();
        make.setId(9);
        make.setMethod(1);
        make.setPath(folder.getPath());
        make.setImageName(image.getPath());
        make.setProgress(8 * 1024 * 1024);
        RequestRegistry registry = new RequestRegistry();
        registry.addRequest(make);
        registry.closeAll(null);
        byte[] onDisk = Files.readAllBytes(image.toPath());
        assertArrayEquals(Arrays.copyOf(onDisk, 64 * 512), mountAndRead(0, image.getPath(), 512, 0));

        // written by the device: read back inverted, and so in the image file after the unmount
        byte[] read = mountAndRead(0, image.getPath(), 512, 1);
        for (int i = 63 * 512; i < 64 * 512; i++)
            onDisk[i] ^= (byte) 0xff;
        assertArrayEquals(Arrays.copyOf(onDisk, 64 * 512), read);
        assertArrayEquals(onDisk, Files.readAllBytes(image.toPath()));
    }

    @Test
    void devicesUnmountClosesTheMountedImageAndTheNextMountIsReadFromItsStart() throws Exception {
        KNProductImp product = login();
        try {
            for (int id = 0; id < 2; id++) {
                byte[] iso = new byte[100 * 2048];
                new Random(5 + id).nextBytes(iso);
                File file = new File(dir, "medium" + id + ".iso");
                Files.write(file.toPath(), iso);
                assertArrayEquals(Arrays.copyOf(iso, 64 * 2048), mount(product, 0, file.getPath(), 2048, 0));
                assertNotNull(registry.getRequest(id));
                typed.write("unmount\n".getBytes());
                typed.flush();
                for (int i = 0; i < 100 && registry.getRequest(id) != null; i++)
                    Thread.sleep(50);
                assertNull(registry.getRequest(id));
            }
        } finally { // the stand-in serves one client at a time
            VmCommandManager.getInstance().close();
            product.logoutServer();
        }
    }

    @Test
    void folderRowIsServedAsAFatVolume() throws Exception {
        File folder = new File(dir, "docs");
        folder.mkdir();
        Files.write(new File(folder, "readme.txt").toPath(), "mounted".getBytes());
        byte[] read = mountAndRead(1, folder.getPath(), 512, 0);
        assertEquals("FAT16", new String(read, 54, 5));
        assertEquals(0x55, read[510] & 0xff);
        assertEquals(0xaa, read[511] & 0xff);
    }
}
