/*
 * Color-adjustment callback contract that adds a no-argument onChange notification to
 * alvodor.ColorAdjustable.
 */
package com.obterel.javaclient;

public interface ColorOffsets extends alvodor.ColorAdjustable {
    public void onChange();
}
