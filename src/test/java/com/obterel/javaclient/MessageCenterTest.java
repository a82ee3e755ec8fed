package com.obterel.javaclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A message from the device brings the message board up with the users and the text. */
class MessageCenterTest {

    @TempDir
    static File dir;

    @BeforeAll
    static void ownSettings() {
        // the viewer keeps its settings in the user's preferences: this run keeps its own
        System.setProperty("java.util.prefs.userRoot", dir.getPath());
    }

    @Test
    void showsTheDevicesUsersAndMessages() throws Exception {
        ClientContext.initialize();
        MessageCenter center = new MessageCenter(new ViewerFrame());
        Vector users = new Vector();
        users.add(new ConnectionInfo(255, "All Users", ConnectionInfo.MODE_MASTER));
        users.add(new ConnectionInfo(3, "alice", 2));
        InputEvent list = new InputEvent();
        list.type = 1;
        list.users = users;
        center.addMessage(list);
        assertEquals("1 user(s)", center.getSummary());

        InputEvent text = new InputEvent();
        text.type = 2;
        text.text = "alice:\r\nhello\r\n";
        center.addMessage(text);
        assertTrue(center.isVisible());
        assertTrue(center.needsReset());
        assertTrue(center.history.getText().contains("hello"));
        assertEquals(2, center.userList.getModel().getSize());
        assertEquals("alice: hello", center.getSummary());
        center.dispose();
    }

    /** The viewer started as the launcher starts it, against the knproduct device's stand-in. */
    @Test
    void chatsWithTheUsersOfTheDevice() throws Exception {
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        File picture = new File(dir, "screen.png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture);
        ViewerToolbarJobsTest.keepDeviceLog();
        Thread device = new Thread(() -> {
            try {
                devices.KnDevice.main(new String[] {"" + port, "admin", "secret", picture.getPath(),
                    new File(dir, "sectors.bin").getPath()});
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
        device.setDaemon(true);
        device.start();
        ViewerToolbarJobsTest.waitFor("listening on");
        ClientContext.initialize();
        ViewerInputJobsTest.logoFromManifest();
        ClientContext app = ClientContext.getInstance();
        LoginInfo info = app.getLatest();
        info.parseArgs(new String[] {"Host=127.0.0.1", "ServPt=127.0.0.1:" + port, "Username=admin", "ConnID=secret"});
        ProductInterface product = app.getCurrent().openProduct();
        app.getStore().setHandler(product);
        info.setConnection(app.getCurrent());
        assertEquals(0, new VideoSession(product, null).login(info));

        MessageCenter board = ViewerFrame.instance.messageCenter;
        for (int i = 0; i < 100 && !board.isVisible(); i++)
            Thread.sleep(50);
        assertTrue(board.history.getText().contains("Welcome to the stand-in device."), board.history.getText());
        assertTrue(board.userList.getModel().getSize() > 1);
        SwingUtilities.invokeAndWait(() -> {
            board.input.setText("hello from the viewer");
            board.sendButton.doClick();
        });
        ViewerToolbarJobsTest.waitFor("message-board text to all users: hello from the viewer");
    }
}
