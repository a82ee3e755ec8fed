/*
 * Describes one connection target: host name, optional IP address, port, a mode value and
 * independent state flags. Both constructors start it enabled, hidden, not stopped, not recording
 * and not closed. The mode is tested for equality, so a combined value such as 0x0C makes both
 * isViewer and isMaster return false.
 */
package com.obterel.javaclient;

public class ConnectionInfo {
    public int     port;
    public String  hostName;
    public String  ipAddress;
    private boolean enabled;
    private boolean visible;
    private boolean stopped;
    private boolean recording;
    private boolean closed;
    private int mode;
    public final static int MODE_VIEWER = 0x04;
    public final static int MODE_MASTER = 0x08;
    public final static int MODE_PREVIEW = 0x02;
    
    /**
     * Leaves port and mode at 0 and hostName null.
     */
    public ConnectionInfo() {
        enabled = true;
        visible = false;
        stopped = false;
        recording = false;
        closed = false;
        ipAddress = null;
    }
	
    public ConnectionInfo(int portId, String hostname, int mod) {
        port = portId;
        hostName = hostname;	
        mode = mod;
        enabled = true;
        visible = false;
        stopped = false;
        recording = false;
        closed = false;
        ipAddress = null;
    }	

    public boolean isViewer() {
        if (mode == MODE_VIEWER)
            return true;
        else
            return false;  
    }
    
    public boolean isMaster() {
        if (mode == MODE_MASTER)
            return true;
        else
            return false;  
    }
    
    public int getMode() {
        return mode;
    }
    
    public void setMode(int value) {
        mode = value;
    }  
    
    public void setEnabled(boolean value) {
         enabled = value;
    }
    
    public boolean isEnabled() {
         return enabled;
    }    
    
    public void setVisible(boolean value) {
         visible = value;
    }
    
    public boolean isVisible() {
         return visible;
    }   
    
    public void setStopped(boolean value) {
         stopped = value;
    }
    
    public boolean isStopped() {
         return stopped;
    } 

    public void setRecording(boolean value) {
         recording = value;
    }
    
    public boolean isRecording() {
         return recording;
    }
    
    public void setClosed(boolean value) {
         closed = value;
    }
    
    public boolean isClosed() {
         return closed;
    }
    
    
    public String toString() {
        if ((ipAddress == null)||(ipAddress.equals(""))||ipAddress.equals("0.0.0.0"))
            return hostName;
        else
            return hostName +"@"+ipAddress;
    }
}
