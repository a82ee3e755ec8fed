/*
 * Refreshes its session only while the ClientFrame singleton's session is connected and that frame
 * is visible; otherwise the action does nothing.
 */
package alvodor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RefreshAction extends AbstractAction {

    final ClientSession client;
    
    RefreshAction(ClientSession session) {
        client = session;
    }

    public void actionPerformed(ActionEvent e) {
        if(ClientFrame.getInstance().session.connected && ClientFrame.getInstance().isVisible()){ 
        	client.refresh();
        }
    }
}
