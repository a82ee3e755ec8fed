/*
 * Passes the viewer window's events to its VideoSession. Closing records close reason 1, logs
 * through the settings listener and hides the remote view, so a settings listener and a viewer
 * must exist. Activation changes reach the ViewerFrame only when one exists.
 */
package com.obterel.javaclient;

import aten.Setting.SettingsRegistry;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ViewerWindowListener extends WindowAdapter
{
final VideoSession owner;
   ViewerWindowListener(VideoSession owner1) {
        owner = owner1;
    }
    public void windowClosing(WindowEvent evt) {
        owner.viewer.closeReason = 1;
        SettingsRegistry.settingListener.showText(0, "windowClosing.");
            owner.hideRemoteView();
    }
    
    public void windowActivated(WindowEvent evt) {
        if (owner.viewer != null) {
            owner.viewer.onWindowActivated(evt);
        }
    }
    public void windowDeactivated(WindowEvent evt) {
        if (owner.viewer != null) {
            owner.viewer.onWindowDeactivated(evt);
        }
    }
}
