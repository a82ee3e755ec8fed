package com.obterel.javaclient;

public interface FrameListener2 {
    void onEvent(int source, int index, int width, int height, int type);
}
