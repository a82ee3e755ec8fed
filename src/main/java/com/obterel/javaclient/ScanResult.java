/*
 * A plain data holder with two index arrays and their counts, a completion flag, a timestamp and a
 * dirty flag, all public.
 */
package com.obterel.javaclient;

public class ScanResult
{
    public int[] primaryIndices;
    public int[] secondaryIndices;
    public int primaryCount;
    public int secondaryCount;
    public boolean complete;
    public long timestamp;
    public boolean dirty;
    
    public ScanResult() {
        this.dirty = false;
    }
}
