package com.obterel.javaclient;

public interface DecodedBlockListener {
    void onEvent(int source, int index, int width, int height, int type);
}
