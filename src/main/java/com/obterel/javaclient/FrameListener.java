/*
 * Callback interface that receives raw data chunks and frame updates carrying packed rectangle
 * data.
 */
package com.obterel.javaclient;

public interface FrameListener
{
    public abstract void onData(byte data[], int offset, int length);
    public abstract void onFrame(boolean markNotDirty, int markRectCount, byte packedRectData[], int size);
}
