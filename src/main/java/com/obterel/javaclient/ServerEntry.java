package com.obterel.javaclient;

/**
 * One server in the login window's list: filled from a discovery reply (name, code and version
 * from the product's ServerListInterface, address and port from the reply) or typed in.
 */
public class ServerEntry
{
    public String name;
    public int code;
    public String versionText;
    public String address;
    public String port;
    public String description;
}
