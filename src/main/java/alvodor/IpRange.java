/*
 * Holds a pair of four-byte IPv4 addresses plus an "A - B" display string that setAddresses builds
 * and toString returns.
 */
package alvodor;

public class IpRange
{
    private byte[]  addressA = new byte[4];
    private byte[]  addressB = new byte[4];
    private String  description;
    
    
    IpRange(byte[] _addressA, byte[] _addressB)
    {
        setAddresses(_addressA, _addressB);
    }
    
    
    /**
     * Returns the internal array; editing it changes the range but not the cached description.
     */
    byte[] getAddressA()
    {
        return addressA;
    }
    
    byte[] getAddressB()
    {
        return addressB;
    }
    
    void copyAddressA(byte[] dest)
    {
        System.arraycopy(addressA, 0, dest, 0, 4);
    }
        
    void copyAddressB(byte[] dest)
    {
        System.arraycopy(addressB, 0, dest, 0, 4);
    }
        
    void setAddresses(byte[] _addressA, byte[] _addressB)
    {
        // The inputs are copied, so later changes to the caller's arrays do not affect this range.
        System.arraycopy(_addressA, 0, addressA, 0, 4);
        System.arraycopy(_addressB, 0, addressB, 0, 4);
        
        String addrA = ByteUtil.formatAddress(addressA);
        String addrB = ByteUtil.formatAddress(addressB);
        
        description = addrA + " - " + addrB;
    }
    
    public String toString()
    {
        return description;
    }
}
