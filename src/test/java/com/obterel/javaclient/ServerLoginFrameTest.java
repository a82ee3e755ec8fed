package com.obterel.javaclient;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.jupiter.api.Test;

/** The login window lists the device that answers its discovery probe. */
class ServerLoginFrameTest {

    @Test
    void listsTheServerThatAnswersDiscovery() throws Exception {
        System.setProperty("javaclient.discovery", "127.0.0.1");
        try (DatagramSocket device = new DatagramSocket(8000, InetAddress.getByName("127.0.0.1"))) {
            device.setSoTimeout(10000);
            ClientContext.initialize();
            ClientContext context = ClientContext.getInstance();
            context.addRecord(context.createRecord(ClientContext.CODE_201));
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
}
