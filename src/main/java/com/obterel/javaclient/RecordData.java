package com.obterel.javaclient;

import java.io.Serializable;

/**
 * Serializable record holding a name, three integers and a byte payload.
 */
public class RecordData implements Serializable {

    /**
     * Uses default serialization, so all five public fields are written.
     */
    public String name; 
    public byte[] payload;
    public int type;
    public int x;
    public int y;
}
