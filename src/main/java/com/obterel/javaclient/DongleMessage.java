/*
 * Plain mutable record of one dongle message: header bytes, payload, identifiers and links to a
 * session, queue and registry, with helpers that join the two cData bytes and log the header
 * fields.
 */
package com.obterel.javaclient;

import java.util.Vector;

    public class DongleMessage {

        public boolean ready = false;

        public byte dongle;
        public byte command;
        public byte sData1;
        public byte sData2;
        public byte cData1;
        public byte cData2;
        public byte reserved1;
        public byte reserved2;
        public byte reserved3;
        public byte payload[];
        public int length;
        public int deviceId;
        public int secId;
        public int secCount;
        public int sequence;
        public int room;
        public ResourceList session;
        public Vector queue;
        public RequestRegistry connection;
        public int status;

        public int getCData() {
            int result;
            // Masking with 0xff stops sign extension, so cData1 0x01 and cData2 (byte)0xF0 give
            // 0x01F0 = 496 instead of a negative number.
            result = (((int)cData1 & 0xff) << 8) | ((int)cData2 & 0xff);
            return result;
        }

        public void logFields() {
            // Byte fields print as signed decimals, so 0xF0 appears as -16.
            ClientContext.getInstance().getSession().logInfo("Dongle:" + dongle + ", cmd: " + command
                    + ", did:" + deviceId
                    + ", secid:" + secId
                    + ", seccount:" + secCount);
            ClientContext.getInstance().getSession().logInfo("sdata1:" + sData1
                    + ", sdata2:" + sData2
                    + ", cdata1:" + cData1
                    + ", cdata2:" + cData2);

        }


    }
