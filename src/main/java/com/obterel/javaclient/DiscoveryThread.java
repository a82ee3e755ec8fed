/*
 * Runs a UDP search for servers: sends the probe payload from ServerListInterface to the broadcast
 * address, then loops while the controller's searching flag is set. Each reply goes through
 * parseHeader, and accepted ones are added to the controller. The port is the interface default,
 * or the controller's search port when that default is -1.
 */
package com.obterel.javaclient;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DiscoveryThread extends Thread
{
    private DatagramSocket socket;
    private byte[] receiveBuffer;
    private DatagramPacket receivePacket;
    private DatagramPacket sendPacket;
    private BaseDialog controller;
    private ServerListInterface frameSource;
    private int port;
    InetAddress broadcastAddress;
    /**
     * Port the probes go to; openSocket keeps the open socket while this stays the same.
     */
    int currentPort;
    
    public DiscoveryThread(BaseDialog frame, ServerListInterface s)
    {
        receiveBuffer = new byte[256];
        this.controller = frame;
        this.frameSource = s;
        this.port = s.getDefaultPort();
        try
        {
            // The setting "javaclient.discovery" points the probe at another address (runs and tests).
            this.broadcastAddress = InetAddress.getByName(System.getProperty("javaclient.discovery", "255.255.255.255"));
        }
        catch (UnknownHostException ex)
        {
            Logger.getLogger(DiscoveryThread.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Hook run after each openSocket, before the probe goes out; empty here.
     */
    void onSocketOpen(DatagramSocket openedSocket)
    {
        
    }
    
    public synchronized void sendProbe()
    {
        try
        {
            openSocket();
            onSocketOpen(socket);
            socket.send(sendPacket);
        }
        catch (IOException ex)
        {
            Logger.getLogger(ServerLoginFrame.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * A negative result from parseHeader rejects the reply. With no fixed port the entry's port is
     * set to the probed port as text; otherwise it keeps what parseHeader put there.
     */
    void handlePacket(byte[] addr, byte[] data, int length)
    {
        ServerEntry entry = new ServerEntry();
        int offset = frameSource.parseHeader(data, length, entry);
        if (offset < 0) return;
        entry.address = SystemUtils.ipv4ToStringAt(addr, 0);
        
        if (port == -1)
        {
            entry.port = "" + currentPort;
        }
        
        controller.addServer(entry);
    }
    
    /**
     * Opens a socket only when the probe port changed or none is open, resetting the controller's
     * search first. Example: search port 9000 sends probes to 9000 from a socket bound to 9001,
     * and 65535 wraps the reply port to 1. A fixed port uses any free local port.
     */
    int openSocket() throws SocketException
    {
        byte[] payload;
        int newPort;
        
        if (port == -1)
            newPort = controller.getSearchPort();
        else newPort = port;
        
        if (newPort == currentPort && socket != null)
        {
            return currentPort;
        }
        
        this.controller.resetSearch();
        this.currentPort = newPort;
        
        // Without a fixed port, replies are received on the port after the probe port
        if (port == -1) newPort++;
        if (newPort == 65536) newPort = 1;
        
        if (socket != null) socket.close();
        if (port == -1)
            this.socket = new DatagramSocket(newPort);
        else this.socket = new DatagramSocket();
        
        socket.setBroadcast(true);
        // Receive blocks at most five seconds, which drives the timeout branch in run.
        socket.setSoTimeout(5 * 1000);
        socket.setReuseAddress(true);
        payload = this.frameSource.getHeader();
        this.sendPacket = new DatagramPacket(payload, payload.length, 
            this.broadcastAddress, this.currentPort);
        this.receivePacket = new DatagramPacket(this.receiveBuffer, 
            this.receiveBuffer.length, this.broadcastAddress, newPort);
        
        return this.currentPort;
    }
    
    @Override
    public void run()
    {
        try
        {
            sendProbe();
            
            while (controller.searching)
            {
                try 
                {
                    if (this.socket != null)
                    {
                        this.socket.receive(this.receivePacket);
                        InetAddress senderAddress = this.receivePacket.getAddress();
                        byte[] data = this.receivePacket.getData();
                        handlePacket(senderAddress.getAddress(), data, this.receivePacket.getLength());
                    }
                    else
                    {
                        // No socket is open, as after the inactive branch below closed it; wait a
                        // second and probe again once the controller is active.
                        SystemUtils.sleepMillis(1000L);
                        if (controller.isActive())
                        {
                            sendProbe();
                        }
                    }
                }
                catch (SocketTimeoutException ex)
                {                    
                    // A timeout ends one round: resend while continueSearch allows, otherwise
                    // reset the search. An inactive controller with no fixed port gives up its
                    // socket.
                    if (controller.isActive())
                    {
                        if (controller.continueSearch(false))
                        {
                            sendProbe();
                        }
                        else
                        {
                            controller.resetSearch();
                        }
                    }
                    else
                    {
                        if (port == -1 && this.socket != null)
                        {
                            this.socket.close();
                            this.socket = null;
                        }
                    }
                }    
            }
            
        }
        catch (Exception ex)
        {
            // Any other exception ends the thread.
            Logger.getLogger(ServerLoginFrame.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
