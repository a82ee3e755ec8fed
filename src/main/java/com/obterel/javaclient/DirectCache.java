/*
 * A BlockCache that always reports itself dirty; its writeSector override only passes the call to
 * the parent.
 */
package com.obterel.javaclient;

public class DirectCache extends BlockCache {
    @Override
    public int writeSector(final int blk, final byte[] buffer, final int offset) {
        return super.writeSector(blk, buffer, offset);
    }

    @Override
    public boolean isDirty() {
        return true;
    }
}
