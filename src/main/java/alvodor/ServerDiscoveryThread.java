package alvodor;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

class ServerDiscoveryThread extends Thread
{
    public ServerDiscoveryThread(MainWindow main, MainWindow client)
    {
        super();
        this.owner = main;
        this.frame = client;
    }
    
    // broadcasts the discovery request
    void sendProbe()
    {
        try
        {
            // Six fixed ASCII bytes followed by two zero bytes. sendPacket wraps this whole
            // buffer, so every probe is exactly 8 bytes.
            this.sendBuffer[0] = 'I';
            this.sendBuffer[1] = 'P';
            this.sendBuffer[2] = '8';
            this.sendBuffer[3] = '0';
            this.sendBuffer[4] = '0';
            this.sendBuffer[5] = '0';
            this.sendBuffer[6] = 0;                
            this.sendBuffer[7] = 0;                
            this.socket.send(sendPacket);
        }
        catch(IOException e)
        {
            // Send failures are only logged; the next timeout sends the probe again.
            Logger.getLogger(MainWindow.class.getName()).log(Level.SEVERE, null, e);
        }        
    }
    
    /**
     * Reply layout by offset: a 20-byte label, then 4 bytes skipped because the address comes from
     * the packet source, the port at 24, a count at 28, and 8 more bytes skipped to reach 40.
     */
    void handleReply(byte[] address, byte[] buffer, int size)
    {
        int offset = 0;
        RowEntry rowEntry = new RowEntry(this.owner);
        int port;
        
        rowEntry.label = ByteUtil.decodeString(buffer, 0, 20);
        offset += 20;
        
        rowEntry.address = ByteUtil.ipAddressAt(address, 0);
        offset += 4;
        
        port = ByteUtil.readIntLE(buffer, offset);
        offset += 4;
        
        rowEntry.count = ByteUtil.readIntLE(buffer, offset);
        offset += 4;
        
        // The port is stored as decimal text in comment. MainWindow compares it with the port
        // field text, and ServerSelectionListener copies it back into that field.
        rowEntry.comment = Integer.toString(port);
        offset += 8;
        
        // The tail replaces the label only when more than 10 bytes follow offset 40, that is, when
        // size is over 50. For example, size 60 gives a length of 20, which is capped to 18 when
        // gridSize is 16.
        if ((offset + 10) < size)
        {
            int length = size - offset;
            if (length > ProductConfig.gridSize + 2)
            {
                length = ProductConfig.gridSize + 2;
            }
            rowEntry.label = ByteUtil.decodeString(buffer, offset, length);
        }
        owner.updateServerEntry(rowEntry);
    }
    
    public void run()
    {
        try
        {
            this.socket = new DatagramSocket();
            InetAddress bcastaddr = InetAddress.getByName("255.255.255.255");
            this.receivePacket = new DatagramPacket(receiveBuffer, receiveBuffer.length, bcastaddr, 8000);
            this.sendPacket = new DatagramPacket(sendBuffer, sendBuffer.length, bcastaddr, 8000);
            
            socket.setBroadcast(true);    
            // The timeout lets the loop recheck owner.running and probe again even when no server
            // answers.
            socket.setSoTimeout(5 * 1000);
            sendProbe();
                        
            while(owner.running)
            {
                try
                {
                    socket.receive(receivePacket);
                
                    InetAddress address = receivePacket.getAddress();
                    byte[] buffer = receivePacket.getData();
                    RowEntry rowEntry = new RowEntry(this.owner);
                    handleReply(address.getAddress(), buffer, receivePacket.getLength());
                }
                catch (SocketTimeoutException e)
                {
                    // Probes again only while the window is active. validatePort(false) reports a
                    // bad port at most once per value, and an invalid port empties the list
                    // instead of probing.
                    if (owner.frame.isActive())
                    {
                        if (owner.validatePort(false))
                        {
                            sendProbe();
                        }
                        else
                        {
                            owner.clearServers();
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            // Any other exception, including failure to open the socket, is logged and ends the
            // thread for good.
            Logger.getLogger(MainWindow.class.getName()).log(Level.SEVERE, null, e);
        }        
    }
    
    /**
     * A 256-byte receive buffer; longer datagrams are cut to this size.
     */
    byte[] receiveBuffer = new byte[256];
    byte[] sendBuffer = new byte[8];
    DatagramSocket socket;     
    DatagramPacket receivePacket;
    DatagramPacket sendPacket;    
    
    final MainWindow owner;
    MainWindow frame;
}
