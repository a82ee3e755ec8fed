/*
 * Supplies the discovery probe payload, parses replies into a ServerEntry and names the default
 * port.
 */
package com.obterel.javaclient;

public interface ServerListInterface
{
    byte[] getHeader();
    int parseHeader(byte[] data, int length, ServerEntry outEntry);
    int getDefaultPort();
}
