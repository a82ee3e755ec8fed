/*
 * Sends command 14 carrying the single byte 0xFF. Any failure stops the session's command timer
 * instead of propagating the exception.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SendCommandListener implements ActionListener {

    final ClientSession client;

    SendCommandListener(ClientSession c) {
        client = c;
    }

    public void actionPerformed(ActionEvent e) {
        byte[] data = new byte[1];
        data[0] = (byte) 0xFF;
        try {
            client.sendCommand(14, data, 1, "");
        } catch (Exception ex) {
            client.commandTimer.stop();
        }
    }
};
