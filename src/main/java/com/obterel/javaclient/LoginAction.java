/*
 * Swing action that forwards to onLoginClicked only when the login button is enabled and both the
 * IP and port fields are non-empty.
 */
package com.obterel.javaclient;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class LoginAction extends AbstractAction {
	
	final ServerLoginFrame owner;
	
	LoginAction(ServerLoginFrame owner) {
		this.owner=owner;
	}
	
    public void actionPerformed(final ActionEvent e) {
    	// updateConnectionState disables the login button while connected, so this also ignores
    	// the action after login.
    	if(!owner.loginButton.isEnabled()) {
    		return;
    	}
    	if(owner.ipField.getText().length()<=0) {
    		return;
    	}
    	if(owner.portField.getText().length()<=0) {
    		return;
    	}
    	owner.onLoginClicked(e);
    }
}
