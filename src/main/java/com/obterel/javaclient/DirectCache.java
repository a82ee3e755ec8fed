package com.obterel.javaclient;

public class DirectCache extends BlockCache {
    @Override
    public int writeCachedSector(final int blk, final byte[] buffer, final int offset) {
        return super.writeCachedSector(blk, buffer, offset);
    }

    @Override
    public boolean isDirect() {
        return true;
    }
}
