/*
 * Stores a copy of the first six bytes given and caches their formatMacPlain text for toString.
 * getMac returns the internal array, and the text changes only through setMac.
 */
package com.obterel.javaclient.product.settings;

import com.obterel.javaclient.SystemUtils;

/*
 * MacAddress.java
 *
 * Simple encapsulation of 48-bit MAC address.
 */
public class MacAddress {

    private byte[] macBytes = new byte[6];
    private String text;

    MacAddress(byte[] mac) {
        setMac(mac);
    }

    void setMac(byte[] mac) {
        System.arraycopy(mac, 0, this.macBytes, 0, 6);
        this.text = SystemUtils.formatMacPlain(this.macBytes);
    }

    byte[] getMac() {
        return this.macBytes;
    }

    void copyMacTo(byte[] array) {
        System.arraycopy(this.macBytes, 0, array, 0, 6);
    }

    @Override
    public String toString() {
        return this.text;
    }
}
