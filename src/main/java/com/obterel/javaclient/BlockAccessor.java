/*
 * Reads and writes fixed-size numbered blocks through caller-supplied byte arrays, and reports the
 * block size and count.
 */
package com.obterel.javaclient;

public interface BlockAccessor {
            abstract int readBlock(byte data[], int sector);

            abstract int writeBlock(byte data[], int sector);

            abstract int getBlockSize();

            abstract int getBlockCount();    
}
