/*
 * Copies the selected server row's address and port into the frame's IP and port fields, ignoring
 * intermediate adjusting events and cleared selections.
 */
package com.obterel.javaclient;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ServerSelectionListener implements ListSelectionListener {
	
	final ServerLoginFrame owner;
	
	ServerSelectionListener(ServerLoginFrame owner) {
		this.owner=owner;
	}
	
	public void valueChanged(final ListSelectionEvent e) {
		if(e.getValueIsAdjusting()) {
			return;
		}
		ListSelectionModel m = (ListSelectionModel)e.getSource();
	    // initialize sets single-selection mode, so the minimum index is the selected row, or -1
	    // when nothing is selected.
	    int selectedRow=m.getMinSelectionIndex();
		
	    if(selectedRow<0) {
	    	return;
	    }
	    
	    // The view row index is used directly into owner.servers, so the table rows must stay in
	    // the list's order.
	    ServerEntry server=(ServerEntry)owner.servers.get(selectedRow);
	    
	    if(server!=null) {
	       owner.ipField.setText(server.address);
	       owner.portField.setText(server.port);
	    }
	}
}
