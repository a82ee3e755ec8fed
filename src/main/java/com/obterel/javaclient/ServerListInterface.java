package com.obterel.javaclient;

public interface ServerListInterface
{
    byte[] getPayload();
    int parseEntry(byte[] data, int length, ServerEntry outEntry);
    int getPacketSize();
}
