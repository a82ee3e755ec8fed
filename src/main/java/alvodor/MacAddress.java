/*
 * Holds a private 6-byte copy of a MAC address, with its text form from ByteUtil.formatMac cached
 * on each setAddress; getAddress returns the internal array, so edits made through it leave
 * toString unchanged.
 */
package alvodor;

public class MacAddress
{
    private byte[] address = new byte[6];
    private String text;

    MacAddress(byte[] address)
    {
        setAddress(address);
    }

    void setAddress(byte[] address)
    {
        System.arraycopy(address, 0, this.address, 0, 6);
        text = ByteUtil.formatMac(this.address);
    }

    byte[] getAddress()
    {
        return address;
    }

    void copyAddressTo(byte[] buf)
    {
        System.arraycopy(address, 0, buf, 0, 6);
    }

    @Override
    public String toString()
    {
        return text;
    }
}
