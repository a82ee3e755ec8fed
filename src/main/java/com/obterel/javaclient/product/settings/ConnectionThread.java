/*
 * Runs one TCP session with a peer. connect opens the socket, wraps its streams and returns the
 * first int the peer sends; sendChannels then registers one request per ResourceHeader, writes a
 * setup packet and starts the thread. run reads length-prefixed packets into a reusable buffer,
 * and dispatch routes each one by a leading 16-bit type either to the wrapped Listener or to
 * handleCommand, which feeds command codes 2, 3 and 4 to the ProductListener and may answer
 * through sendPacket. Every outgoing packet starts with a 4-byte length, two 16-bit fields, a zero
 * byte and four zero bytes.
 */
package com.obterel.javaclient.product.settings;

import com.obterel.javaclient.AppletParams;
import com.obterel.javaclient.DataReader;
import com.obterel.javaclient.DongleMessage;
import com.obterel.javaclient.FileSystemImageJob;
import com.obterel.javaclient.Listener;
import com.obterel.javaclient.ProductListener;
import com.obterel.javaclient.RequestEntry;
import com.obterel.javaclient.RequestRegistry;
import com.obterel.javaclient.ResourceHeader;
import com.obterel.javaclient.SystemUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

public class ConnectionThread extends Thread {
    String host;
    int port;
    Socket socket;
    DataReader input;
    DataOutputStream output;
    /**
     * Allocated when run starts and reused for every incoming packet, so any data handed on from
     * it is only valid until the next read.
     */
    byte[] buffer = null;
    private Listener dispatcher = null;
    ProductListener listener;
    int id;
    /**
     * One instance is reused for every command; its fields are overwritten before each
     * handleVMCommand call, so a listener that holds on to it sees later values.
     */
    DongleMessage message;
    private RequestRegistry requests;
    public static final int TYPE_NONE = 0;
    public static final int TYPE_COMMAND = 0;
    public static final int TYPE_QUERY = 1;
    public static final int TYPE_REPLY = 2;
    public static final int TYPE_EVENT = 3;
    public static final int TYPE_STATUS = 4;
    public static final int FLAG_16 = 16;
    public static final int FLAG_32 = 32;
    public static final int FLAG_64 = 64;

    ConnectionThread(int id, ProductListener listener, Listener dispatcher) {
        this.dispatcher = new Listener(dispatcher);
        this.listener = listener;
        setPriority(7);
        this.message = new DongleMessage();
        this.id = id;
        this.requests = new RequestRegistry();
    }

    /**
     * If a close throws, the exception is logged and the fields keep their values, but the request
     * registry is still closed afterwards.
     */
    void closeConnection(JFrame frame) {
        try {
            this.output.close();
            this.socket.close();
            this.input = null;
            this.output = null;
            this.socket = null;
        } catch (IOException ex) {
            Logger.getLogger(ConnectionThread.class.getName()).log(Level.SEVERE, null, ex);
        }
        this.requests.closeAll(frame);
    }

    int connect(String host, int port) throws IOException {
        // Links the shared message to the request registry before any command can arrive; this
        // must run before sendChannels and start, which rely on the streams set here.
        this.message.connection = this.requests;
        this.host = host;
        this.port = port;
        this.socket = new Socket(this.host, this.port);
        this.input = new DataReader(new DataInputStream(this.socket.getInputStream()));
        this.output = new DataOutputStream(this.socket.getOutputStream());
        return this.input.readInt();
    }

    /**
     * Builds one channel packet in a buffer sized for the header, count byte, then 16 bytes per
     * registered channel.
     */
    boolean sendChannels(Vector channels) {
        int channelCount = channels.size();
        // 14 = 4 length + 2 + 2 + 1 + 4 zero bytes + 1 count; e.g. 3 channels give 62 bytes.
        byte[] packet = new byte[14 + 16 * channelCount];
        // the first 4 bytes hold the length, written once the body is complete
        int offset = 4;
        SystemUtils.writeBigEndianShort(packet, offset, 0);
        offset += 2;
        SystemUtils.writeBigEndianShort(packet, offset, 0);
        offset += 2;
        packet[offset] = 0;
        offset++;
        offset += 4;
        packet[offset] = (byte) channelCount;
        offset++;
        int i = 0;
        boolean success = true;
        while (i < channelCount) {
            FileSystemImageJob job = new FileSystemImageJob();
            int id = i;
            job.setId(id);
            ResourceHeader res = (ResourceHeader) channels.get(i);
            // offset 1 entries get a fixed progress value, method 6 or 5 by sectorSize, and the
            // label as path; offset 0 entries get method 2 when the label ends in img in any
            // letter case, else 7, and the label as image name.
            if (res.offset == 1) {
                if (res.sectorSize == 1) {
                    job.setProgress(2147200000);
                    job.setMethod(6);
                } else {
                    job.setProgress(2147200000);
                    job.setMethod(5);
                }
                job.setPath(res.label);
            } else if (res.offset == 0) {
                if (res.label.toLowerCase().endsWith("img")) {
                    job.setMethod(2);
                } else {
                    job.setMethod(7);
                }
                job.setImageName(res.label);
            }
            // A failed registration only marks the result: the loop still registers the remaining
            // channels, and afterwards nothing is sent.
            if (this.requests.addRequest(job) < 0) {
                success = false;
            } else {
                RequestEntry entry = this.requests.getRequest(id);
                if (entry != null) {
                    // The sector count is progress divided by bytesPerSector, truncated to int;
                    // e.g. 2147200000 with 512-byte sectors writes 4193750.
                    SystemUtils.writeBigEndianInt(packet, offset, (int) (job.getProgress() / entry.getGeometry().bytesPerSector));
                    offset += 4;
                    SystemUtils.writeBigEndianInt(packet, offset, entry.getGeometry().bytesPerSector);
                    offset += 4;
                    SystemUtils.writeBigEndianInt(packet, offset, res.sectorSize);
                    offset += 4;
                    SystemUtils.writeBigEndianShort(packet, offset, id);
                    offset += 2;
                    if (res.offset == 0) {
                        // The trailing 16-bit field is 16 for image entries and 32 for path
                        // entries.
                        SystemUtils.writeBigEndianShort(packet, offset, 16);
                        offset += 2;
                    } else if (res.offset == 1) {
                        SystemUtils.writeBigEndianShort(packet, offset, 32);
                        offset += 2;
                    }
                }
            }
            i++;
        }
        if (!success) {
            return false;
        }
        try {
            // The length excludes its own 4 bytes, and only the filled part of packet is written;
            // start follows the write, and a second call on an already started thread makes
            // Thread.start throw.
            SystemUtils.writeBigEndianInt(packet, 0, offset - 4);
            write(packet, 0, offset);
            start();
            return true;
        } catch (IOException ignored) {
            return false;
        }
    }

    /**
     * Does nothing while output is null, that is before connect or after a successful
     * closeConnection; write failures are silently dropped.
     */
    void sendKeepAlive() {
        if (this.output != null) {
            byte[] packet = new byte[16];
            int offset = 4;
            SystemUtils.writeBigEndianShort(packet, offset, 0);
            offset += 2;
            SystemUtils.writeBigEndianShort(packet, offset, 1);
            offset += 2;
            packet[offset] = 0;
            offset++;
            offset += 4;
            // Length is written after the trailing five bytes are added, so it counts all 9 body
            // bytes.
            SystemUtils.writeBigEndianInt(packet, 0, offset - 4);
            try {
                write(packet, 0, offset);
            } catch (Exception e) {
            }
        }
    }

    void sendPacket(int id, byte[] buffer, int offset, int length) {
        // The second 16-bit field is 0 in sendChannels, 1 in sendKeepAlive and 4 here.
        byte[] header = new byte[16];
        int index = 4;
        SystemUtils.writeBigEndianShort(header, index, 0);
        index += 2;
        SystemUtils.writeBigEndianShort(header, index, 4);
        index += 2;
        header[index] = 0;
        index++;
        index += 4;
        SystemUtils.writeBigEndianShort(header, index, id);
        index += 2;
        // The length covers the 11 header bytes after the prefix plus the payload; e.g. a 512-byte
        // payload gives 523. The header and the payload go out as two separate writes.
        SystemUtils.writeBigEndianInt(header, 0, (index - 4) + length);
        try {
            write(header, 0, index);
            write(buffer, offset, length);
            SystemUtils.dumpBytes(buffer, offset, length);
        } catch (Exception e) {
        }
    }

    void write(byte[] buffer, int offset, int length) throws IOException {
        this.output.write(buffer, offset, length);
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        this.buffer = new byte[524288];
        try {
            while (true) {
                int length = this.input.readInt();
                // A negative length, a length over the 524288-byte buffer, or any read failure
                // ends the loop through IOException, and the thread returns without notifying
                // anyone.
                if (length < 0 || length > this.buffer.length) {
                    throw new IOException("Invalid packet length: " + length);
                }
                this.input.readFully(this.buffer, 0, length);
                SystemUtils.dumpBytes(this.buffer, 0, length);
                dispatch(this.buffer, 0, length);
            }
        } catch (IOException ignored) {
            return;
        }
    }

    private void dispatch(byte[] buffer, int offset, int length) {
        // Type 1 carries a channel int and a code int before its body; when the dispatcher returns
        // non-null, params.data up to dataLength is pushed into the input reader. Type 0 goes to
        // handleCommand, and other types are dropped.
        int type = SystemUtils.readBigEndianShort(buffer, offset);
        int offset2 = offset + 2;
        int length2 = length - 2;
        if (type == 1) {
            AppletParams params = new AppletParams();
            params.channel = SystemUtils.readBigEndianInt(buffer, offset2);
            int length3 = length2 - 4;
            int offset3 = offset2 + 4;
            params.code = SystemUtils.readBigEndianInt(buffer, offset3);
            int length4 = length3 - 4;
            int offset4 = offset3 + 4;
            params.length = length4;
            params.offset = offset4;
            params.buffer = buffer;
            if (this.dispatcher.dispatch(params) != null) {
                this.input.pushBytes(params.data, 0, params.dataLength);
                return;
            }
            return;
        }
        if (type == 0) {
            handleCommand(buffer, offset2, length2);
        }
    }

    private void handleCommand(byte[] buffer, int offset, int length) {
        int command = SystemUtils.readBigEndianShort(buffer, offset);
        // Skips the 2-byte command and 5 more bytes, then reads a 16-bit device id that precedes
        // each command's body.
        int offset2 = offset + 2 + 5;
        int length2 = (length - 2) - 5;
        int deviceId = SystemUtils.readBigEndianShort(buffer, offset2);
        int offset3 = offset2 + 2;
        int length3 = length2 - 2;
        switch (command) {
            // Commands 2 and 3 put a start index and a count into the shared message and call the
            // listener with 3 and 4; only command 2 sends a reply, and a null reply sends nothing.
            case 2:
                int index = SystemUtils.readBigEndianInt(buffer, offset3);
                int offset4 = offset3 + 4;
                int count = SystemUtils.readBigEndianInt(buffer, offset4);
                int offset5 = offset4 + 4;
                this.message.deviceId = deviceId;
                this.message.secId = index;
                this.message.secCount = count;
                DongleMessage reply = this.listener.handleVMCommand(this.id, 3, this.message);
                if (reply == null) {
                    return;
                }
                sendPacket(deviceId, reply.payload, reply.length, reply.status);
                DongleMessage reply2 = null;
                return;
            case 3:
                int index2 = SystemUtils.readBigEndianInt(buffer, offset3);
                int offset6 = offset3 + 4;
                int count2 = SystemUtils.readBigEndianInt(buffer, offset6);
                int offset7 = offset6 + 4;
                this.message.deviceId = deviceId;
                this.message.secId = index2;
                this.message.secCount = count2;
                this.listener.handleVMCommand(this.id, 4, this.message);
                return;
            case 4:
                // Command 4 hands over the receive buffer itself, with length holding the body
                // offset and status the body length, so the listener sees bytes that the next read
                // overwrites.
                this.message.payload = buffer;
                this.message.length = offset3;
                this.message.status = length3;
                this.listener.handleVMCommand(this.id, 5, this.message);
                return;
            default:
                return;
        }
    }
}
