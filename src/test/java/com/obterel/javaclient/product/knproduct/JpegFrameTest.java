package com.obterel.javaclient.product.knproduct;

import static org.junit.jupiter.api.Assertions.*;

import com.obterel.javaclient.ClientContext;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** A JPEG frame (codec 96) from the knproduct device stand-in, decoded by JpegDecoder. */
class JpegFrameTest {

    @Test
    void theDecodedFrameIsCloseToTheDevicesPicture() throws Exception {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 48; y++)
            for (int x = 0; x < 64; x++)
                image.setRGB(x, y, x < 32 && y < 24 ? 0xe03020 : (x * 4) << 16 | (y * 5) << 8 | (255 - x * 3));
        File png = File.createTempFile("knjpeg", ".png");
        png.deleteOnExit();
        ImageIO.write(image, "png", png);
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = KNProductImpTest.port = probe.getLocalPort();
        }
        devices.KnDevice device = devices.KnDevice.create(new String[] {"" + port, "admin", "secret", png.getPath()});
        device.jpeg = true;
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
        KNProductImpTest.Listener listener = new KNProductImpTest.Listener();
        KNProductImp product = KNProductImpTest.login(listener, "secret");
        assertEquals("", product.getLastError());
        product.startVideo(null);
        KNProductImpTest.waitFor(() -> (listener.screen.getRGB(63, 47) & 0xffffff) != 0);
        long error = 0;
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 64; x++) {
                int a = image.getRGB(x, y), b = listener.screen.getRGB(x, y);
                for (int shift = 0; shift < 24; shift += 8) {
                    error += Math.abs((a >> shift & 255) - (b >> shift & 255));
                }
            }
        }
        product.logoutServer();
        // the mean error of a channel stays within a few steps of 255
        assertTrue(error / (64 * 48 * 3) < 6, "mean error " + error / (64.0 * 48 * 3));
    }
}
