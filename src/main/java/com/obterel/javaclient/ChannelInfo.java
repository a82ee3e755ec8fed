package com.obterel.javaclient;

/**
 * Channel information from the product to the viewer (ProductListener.onChannelInfo); which
 * fields are set depends on the info type.
 */
public class ChannelInfo
{
    /** Macro list (type 3) or sound samples (type 5). */
    public byte[] data;
    public int offset;
    public int length;
    public int value;
    public int subValue = -1;
    /** User configuration or password policy (type 1). */
    public InputReport config;
}
