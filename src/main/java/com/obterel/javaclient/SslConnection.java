/*
 * Sends binary payloads to the server as HTTP/1.1 POST requests over an SSL socket and reads the
 * response bodies back. connect opens the socket, completes the handshake and wraps its streams.
 * send prefixes each payload with a header block carrying requestPath and the payload length.
 * receive reads the response headers for status and Content-Length, then reads exactly that many
 * body bytes. connected gates send and receive, and closed, set by disconnect, makes later sends
 * fail.
 */
package com.obterel.javaclient;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.net.SocketException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

public class SslConnection
{
    String host;
    int port;
    Socket socket;
    DataOutputStream output;
    DataInputStream input;
    boolean connected;
    boolean closed;
    SocketFactory socketFactory;
    String requestPath;
    String requestBuffer;
    
    public SslConnection()
    {
        connected = false;
        closed = false;
    }
    
    /**
     * Returns 0 when connected, -1 on an I/O failure, -2 when the protocol is unavailable and -3
     * when the context cannot be initialised; only success sets connected.
     */
    public int connect(String hostname, int portNumber)
    {
        host = hostname;
        port = portNumber;
        try
        {
            TrustAllManager trustAllManager = new TrustAllManager();
            TrustManager[] trustManager = { trustAllManager };
            SSLContext sslc = SSLContext.getInstance("SSLv3");
            sslc.init(null, trustManager, null);
            socketFactory = sslc.getSocketFactory();
            socket = socketFactory.createSocket(host, port);
            // Reads time out after two minutes until setSocketTimeout changes it.
            socket.setSoTimeout(120000);
            ((SSLSocket)socket).startHandshake();
            output = new DataOutputStream(socket.getOutputStream());
            input = new DataInputStream(socket.getInputStream());
            connected = true;
            return 0;
	}
	catch (IOException ex)
        {
            return -1;
	}
	catch (NoSuchAlgorithmException ex)
	{
            return -2;
	}
	catch (KeyManagementException ex)
	{
            return -3;
	}
    }
    
    /**
     * Also turns on keep-alive; needs a socket from connect, and socket errors are ignored.
     */
    public void setSocketTimeout(int timeout)
    {
        try
        {
            socket.setKeepAlive(true);
            socket.setSoTimeout(timeout);
	}
	catch (SocketException ex)
	{
	}
    }
    
    public int send(byte[] data, int offset, int length)
    {
        if (!connected) return -1;
        return sendData(data, offset, length);
    }
    
    public int receive(byte[] buffer, int ofx)
    {
        if (!connected) return -1;
        return readResponse(buffer, ofx);
    }
    
    /**
     * Returns the number of body bytes copied into out at ofx, or 0 for end of stream, a read
     * error, a non-200 status line or a missing Content-Length; out needs room for the whole body.
     */
    private int readResponse(byte[] out, int ofx)
    {
        String line = "";
        boolean done = false;
        boolean failed = false;
        int length = -1;
              
        while (!done)
        {
            try
            {
                line = input.readLine();
                                
                if (line == null) return 0;
                // Response lines are appended to requestBuffer, which buildHeaders resets before
                // the next send.
                requestBuffer += line;
                
                if (line.indexOf("HTTP/1.1") >= 0 &&
                    line.indexOf("200 OK") == -1)
                {
                    failed = true;
                }
                
                if (line.indexOf("Content-Length") >= 0)
                {
                    String valueStr = "";
                    // The value is the text after the first space: "Content-Length: 512" gives
                    // 512.
                    int pos = line.indexOf(" ");
                    
                    if (pos >= 0)
                    {
                        length = Integer.parseInt(line.substring(pos + 1), 10);
                    }
                }
                
                // An empty line ends the HTTP headers
                if (line.equals(""))
                {
                    requestBuffer += "\n\n";
                    done = true;
                }
            }
            catch (InterruptedIOException ex)
            {
                return 0;
            }
            catch (IOException ex)
            {
                System.out.println(ex);
                return 0;
            }
        }
        
        if (length <= 0) return 0;
        try
        {
            // A failed response's body is read and discarded so the next response starts at its
            // headers.
            if (failed)
            {
                while (length > 0 && input.read() >= 0) length--;
                return 0;
            }
            input.readFully(out, ofx, length);
        }
        catch (InterruptedIOException ex)
        {
            return 0;
        }
        catch (IOException ex)
        {
            return 0;
        }
        
        return length;
    }
    
    /**
     * Returns 0 once headers and payload are flushed; a socket error disconnects and returns -1,
     * as does any send after disconnect.
     */
    private int sendData(byte[] data, int ofx, int length)
    {
        try
        {
            if (closed) return -1;
            buildHeaders(length);
            output.write(requestBuffer.getBytes());
            output.write(data, ofx, length);
            output.flush();
            return 0;
        }
        catch (SocketException ex)
        {
        }
        catch (IOException ex)
        {
        }
        
        disconnect();
        return -1;
    }
    
    /**
     * requestPath goes after the question mark, so it must be set before sending; the local
     * address forms a header line of its own.
     */
    private void buildHeaders(int length)
    {
        requestBuffer = "";
        requestBuffer = requestBuffer + "POST /KVMIP?" + requestPath + " HTTP/1.1\r\n";
        requestBuffer += "Content-Type: application/x\r\n";
        requestBuffer += "User-Agent: CP0108 Java Client\r\n";
        requestBuffer += getLocalHostAddress() + "\r\n";
        requestBuffer = requestBuffer + "Content-Length: " + length + "\r\n";
        requestBuffer += "Connection: Keep-Alive\r\n";
        requestBuffer += "Cache-Control: no-cache\r\n";
        requestBuffer += "\r\n";
    }
    
    public byte[] getLocalAddressBytes()
    {
        return socket.getLocalAddress().getAddress();
    }
    
    public String getLocalHostAddress()
    {
        return socket.getLocalAddress().getHostAddress();
    }
    
    private void closeStreams()
    {
        try
        {
            // connected is cleared first, so send and receive return -1 from here on.
            connected = false;
            input.close();
            output.close();
            socket.close();
	}
	catch (IOException ex)
	{
	}
    }
    
    public void disconnect()
    {
        closed = true;
        closeStreams();
    }
    
    public byte[] getEncodedLocalAddress()
    {
        byte[] tmp = getLocalAddressBytes();
        return SystemUtils.getMacAddress(tmp);
    }
}
