/*
 * Holds a display mode's size and depth, printed as e.g. 1024x768@32.
 */
package com.obterel.javaclient;

    public class VideoMode {
        public int width, height;
        public int depth = 0;
        public int extra;

        public VideoMode() {
            height = width = 0;
        }

        @Override
        public String toString() {
            return "" + width + "x" + height + "@" + depth;
        }
    }
