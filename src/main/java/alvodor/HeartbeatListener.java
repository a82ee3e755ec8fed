/*
 * On each tick, sends packet 18 with no payload while the session is connected and heartbeats are
 * enabled. If sending fails, the connection is closed, and a failure to close is ignored.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

class HeartbeatListener implements ActionListener {

    final ClientSession client;

    HeartbeatListener(ClientSession session) {
        client = session;
    }

    public void actionPerformed(ActionEvent e) {
        if (client.connected) {
        	if(client.heartbeatEnabled){
        		try {
        			client.sendPacket(18, null, 0, 0, false);
        		} catch (Exception ex) {
        			try {
        				client.connection.close();
        			} catch (IOException ex1) {
        			}
        		}
        	}
        }
    }
}
