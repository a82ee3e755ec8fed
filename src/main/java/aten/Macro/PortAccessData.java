/*
 * Serializable holder for a port's status byte, a did byte array, a dip string and a slot number.
 */
package aten.Macro;

import java.io.Serializable;

public class PortAccessData implements Serializable {
    // The current port status
    public byte status = 0;
    public byte[] did = null;
    public String dip = null;
    public short slot = 0;
}
