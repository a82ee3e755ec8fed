/*
 * Runs one TCP link as a thread. connect opens the socket and must come before start or any send,
 * because it creates the reader and output stream the other methods use. run reads packets, each
 * prefixed by a 32-bit length, into one reused buffer and dispatches them by a 16-bit type: type 1
 * goes through the PacketQueue and its output is appended to the reader, and type 0 carries
 * commands that call the VirtualMedia handler. Outgoing frames from sendKeepAlive and sendMessage
 * use the same command layout and pass through send.
 */
package alvodor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

import alvodor.packetcipher.PacketMessage;
import alvodor.packetcipher.PacketQueue;

public class Connection extends Thread {
    String host;
    int port;
    Socket socket;
    ReadBuffer reader;
    DataOutputStream out;

    byte[] readBuffer = null;
    private PacketQueue queue = null;
    
    VirtualMedia handler;

    final static public int STATE_IDLE = 0;
    final static public int STATE_CLOSED = 0;
    final static public int STATE_CONNECTING = 1;
    final static public int STATE_CONNECTED = 2;
    final static public int STATE_AUTHED= 3;
    final static public int STATE_ACTIVE = 4;

    final static public int FLAG_COMPRESSED = 1<<4;
    final static public int FLAG_ENCRYPTED =  1<<5;
    final static public int FLAG_URGENT =  1<<6;

    Connection(VirtualMedia handler, PacketQueue queue) {
        this.queue = new PacketQueue(queue);
        this.handler = handler;
        // Priority 7 is above Thread.NORM_PRIORITY, which is 5.
        this.setPriority(7);
    }

    void disconnect() {
        try {
            // Output is closed before the socket; if either close throws, the error is logged and
            // the fields keep their old values.
            out.close();
            socket.close();
            reader = null;
            out = null;
            socket = null;
        } catch(IOException e) {
            Logger.getLogger(Connection.class.getName()).log(Level.SEVERE, null, e);
        }
    }

    int connect(String host, int port) throws IOException {
        this.host = host;
        this.port = port;

        socket = new Socket(this.host, this.port);
        reader = new ReadBuffer( new DataInputStream(socket.getInputStream()) );

        out = new DataOutputStream(socket.getOutputStream());

        // The first 32-bit value read after connecting is returned to the caller.
        return reader.readInt();
    }

    void sendKeepAlive() {
        byte[] buf;
        int pos;


        if(out == null) return;

        // Frame layout: 4-byte length, type 0, code 1, one zero byte and four zero bytes, 13 bytes
        // in all, with the length field counting the 9 after itself; the array has 16 bytes but
        // only 13 are sent.
        buf = new byte[8+8];
        pos = 4;

        ByteUtil.writeShortBE(buf, pos, 0);
        pos += 2;

        ByteUtil.writeShortBE(buf, pos, 1);
        pos += 2;

        buf[pos] = 0;
        pos++;
        pos += 4;
        ByteUtil.writeIntBE(buf, 0, pos-4);

        try {
        send(buf, 0, pos);
        } catch(Exception e) {}
    }

    void sendMessage(int stream, byte[] buf, int offset, int length) {
        byte[] buf2 = new byte[length+256];
        int pos = 4;

        // Builds the command layout handleCommand parses: type 0, code 4, five zero bytes, stream
        // id, then payload. With length 100 the header is 15 bytes, the length field holds 111 and
        // 115 bytes are sent; the extra 256 bytes in the array leave room for the header.
        ByteUtil.writeShortBE(buf2, pos, 0);
        pos += 2;

        ByteUtil.writeShortBE(buf2, pos, 4);
        pos += 2;

        buf2[pos] = 0;
        pos++;

        pos += 4; // four bytes left zero

        ByteUtil.writeShortBE(buf2, pos, stream);
        pos += 2;

        ByteUtil.writeIntBE(buf2, 0, pos-4+length);

        try {
            System.arraycopy(buf, offset, buf2, pos, length);
            send(buf2, 0, length+pos);
        } catch(Exception e) {}
    }

    void send(byte[] buf, int offset, int len) throws IOException {
        // With room in the queue, the frame is enqueued and, if enqueue returns non-null, its
        // output is written behind a 14-byte header: length (output plus the 10 header bytes after
        // the length), type 1, sequence and flags. If enqueue returns null nothing is written;
        // without room the frame is written as is.
        if(queue.hasRoom(3)) {
            PacketMessage msg = new PacketMessage();
            byte[] localBuf;
            int pos = 0;

            msg.input = buf;
            msg.inputLength = len;
            msg.inputOffset = offset;

            if(queue.enqueue(3, msg) != null) {
                localBuf = new byte[20];

                ByteUtil.writeIntBE(localBuf, pos, msg.outputLength+10);
                pos += 4;

                ByteUtil.writeShortBE(localBuf, pos, 1);
                pos += 2;

                ByteUtil.writeIntBE(localBuf, pos, msg.sequence);
                pos += 4;

                ByteUtil.writeIntBE(localBuf, pos, msg.flags);
                pos += 4;

                out.write(localBuf, 0, pos);
                out.write(msg.output, 0, msg.outputLength);
            }
        } else {
            out.write(buf, offset, len);
        }
    }

    @Override
    public void run() {
        int len;
        // One 512 KiB buffer is reused for every packet, so dispatchPacket must be done with a
        // packet before the next read overwrites it.
        readBuffer = new byte[1024*512];

        try {
        while(true) {
            len=reader.readInt();

            // A length outside 0..524288 would overrun the buffer; the IOException ends the loop
            // just as a closed stream does, and the thread then exits silently.
            if(len < 0 || len > readBuffer.length) {
                throw new IOException("invalid packet length: " + len);
            }

            reader.readFully(readBuffer, 0, len);
            ByteUtil.noOp(readBuffer, 0, len);

            dispatchPacket(readBuffer, 0, len);
        }
        } catch(IOException e) {
        }
        }

    private void dispatchPacket(byte[] buf, int offset, int len) {
        int type;
        PacketMessage msg;

        if(len < 2) return;

        type = ByteUtil.readShortBE(buf, offset);
        offset += 2;
        len -= 2;

        if(type == 1) {
            // Type 1 needs 8 bytes for sequence and flags after the type; the message then points
            // into buf for its input instead of holding separate bytes.
            if(len < 8) return;

            msg = new PacketMessage();

            msg.sequence = ByteUtil.readIntBE(buf, offset);
            len = len-4;
            offset += 4;

            msg.flags = ByteUtil.readIntBE(buf, offset);
            len = len-4;
            offset += 4;

            msg.inputLength = len;
            msg.inputOffset = offset;
            msg.input = buf;

            // When receive returns null the packet is dropped.
            if(queue.receive(msg) != null)
            reader.append(msg.output, 0, msg.outputLength);
        } else if(type == 0) {
            handleCommand(buf, offset, len);
        }

    }

    private void handleCommand(byte[] buf, int offset, int length) {
        int errorCode, streamId;

        // Nine bytes cover the 2-byte code, the 5 skipped bytes and the 2-byte stream id, the
        // layout sendKeepAlive and sendMessage also write.
        if(length < 9) return;

        errorCode = ByteUtil.readShortBE(buf, offset);
        offset += 2;
        length = length-2;

        offset += 5;
        length = length-5;

        streamId = ByteUtil.readShortBE(buf, offset);
        offset += 2;
        length = length-2;

        switch(errorCode) {
            // Code 2 requests a block by address and length; the handler's data, if any, is sent
            // back on the same stream as a code 4 message.
            case 2:
                {
                int address, len;
                DataBuffer2 buf2;

                if(length < 8) break;

                address = ByteUtil.readIntBE(buf, offset);
                offset += 4;
                len = ByteUtil.readIntBE(buf, offset);
                offset += 4;

                buf2 = handler.getDeviceBlock(streamId, address, len);
                if(buf2 == null) break;

                sendMessage(streamId, buf2.data, buf2.offset, buf2.length);

                buf2 = null;
                }
                break;

            // Code 3 passes the address and length to selectDevice and sends no reply.
            case 3:
                {
                int address, len;

                if(length < 8) break;

                address = ByteUtil.readIntBE(buf, offset);
                offset += 4;
                len = ByteUtil.readIntBE(buf, offset);
                offset += 4;

                handler.selectDevice(streamId, address, len);
                }
                break;

            // Code 4 passes every remaining byte to writeData.
            case 4:
                handler.writeData(buf, offset, length);
                break;

            default:
        }
    }
}
