/*
 * Holds two four-byte addresses copied from the caller and caches their text, built as "A - B"
 * with SystemUtils.ipv4ToStringLE, for toString. The getters return the internal arrays, and the
 * text is rebuilt only in setAddresses.
 */
package com.obterel.javaclient.product.settings;

import com.obterel.javaclient.SystemUtils;

/*
 * IpRange.java
 *
 * Simple encapsulation of IP range.
 */
public class IpRange {

    private byte[] addressA = new byte[4];
    private byte[] addressB = new byte[4];
    private String text;

    IpRange(byte[] a, byte[] b) {
        setAddresses(a, b);
    }

    byte[] getAddressA() {
        return this.addressA;
    }

    byte[] getAddressB() {
        return this.addressB;
    }

    void copyAddressATo(byte[] a) {
        System.arraycopy(this.addressA, 0, a, 0, 4);
    }

    void copyAddressBTo(byte[] b) {
        System.arraycopy(this.addressB, 0, b, 0, 4);
    }

    /**
     * Both inputs need at least four bytes; only the first four are kept.
     */
    void setAddresses(byte[] a, byte[] b) {
        System.arraycopy(a, 0, this.addressA, 0, 4);
        System.arraycopy(b, 0, this.addressB, 0, 4);
        String sa = SystemUtils.ipv4ToStringLE(this.addressA);
        String sb = SystemUtils.ipv4ToStringLE(this.addressB);
        this.text = sa + " - " + sb;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
