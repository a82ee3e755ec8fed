/*
 * Extends a curve listener with separate red, green and blue shift amounts.
 */
package alvodor;

public interface ColorAdjustable
    extends CurveListener
{
    void setAdjustments(int redShift, int greenShift, int blueShift);
}
